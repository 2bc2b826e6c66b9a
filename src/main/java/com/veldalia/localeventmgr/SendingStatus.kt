/*
 * Lists the states a send can be in, up to its outcome.
 */
package com.veldalia.localeventmgr

enum class SendingStatus {
    NONE,
    SENDING,
    SUCCESS,
    ERROR,
    CANCELLED
}
