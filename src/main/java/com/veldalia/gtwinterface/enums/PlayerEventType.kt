/*
 * Maps player event bytes to event types, with fromValue falling back to UNKNOWN for any unmatched
 * byte.
 */
package com.veldalia.gtwinterface.enums

enum class PlayerEventType(val value: Byte) {
    UNKNOWN(value = 0x00),
    START_PLAYING(0x01),
    STOP_PLAYING(0x02);

    companion object {

        @JvmStatic
        fun fromValue(value: Byte): PlayerEventType {
            for (type in values()) {
                if (type.value == value) return type
            }
            return UNKNOWN
        }
    }
}
