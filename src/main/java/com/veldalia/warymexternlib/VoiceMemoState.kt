/*
 * Voice memo states, mixing send outcomes with playback and availability events.
 */
package com.veldalia.warymexternlib

enum class VoiceMemoState {
    SUCCESS,
    REJECTED_BY_SERVER,
    TOO_SHORT,
    NETWORK_PROBLEM,
    START_PLAYING,
    STOP_PLAYING,
    DELETED,
    AVAILABLE
}
