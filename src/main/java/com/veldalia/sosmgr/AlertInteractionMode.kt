/*
 * Maps interaction-mode byte codes to enum constants; an unknown code falls back to FULL, so the
 * lookup never returns null.
 */
package com.veldalia.sosmgr

enum class AlertInteractionMode(val value: Byte) {
    FULL( 1 ),
    AUDIO_ONLY(2),
    MESSAGE_ONLY(3);

    companion object {
        @JvmStatic
        fun getFromValue(value: Byte): AlertInteractionMode? {
            return values().firstOrNull { it.value == (value) }
                ?: FULL
        }
    }
}
