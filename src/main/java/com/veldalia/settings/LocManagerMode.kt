/*
 * Names the two location manager modes, LEGACY and PLAY_SERVICES.
 */
package com.veldalia.settings

enum class LocManagerMode {
    LEGACY, PLAY_SERVICES
}
