package com.veldalia.panicbutton.pbmanager

/**
 * What the button notified on CHAR_DETECTION_NOTIFY (byte 0 release, 1 press, 4 fall, else
 * unknown).
 */
enum class PanicButtonEvents {
    BUTTON_RELEASE,
    BUTTON_PRESS,
    FALL,
    UNKNOWN
}
