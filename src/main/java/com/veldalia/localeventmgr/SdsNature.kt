/*
 * Gives the urgency levels of an SDS, each with a byte code.
 */
package com.veldalia.localeventmgr

enum class SdsNature(val value: Byte) {
    UNKNOWN(0),
    NORMAL(1),
    WARNING(2),
    URGENT(3);

    companion object {
        @JvmStatic
        fun fromValue(value: Byte): SdsNature {
            // Any byte that matches no level falls back to UNKNOWN.
            return values().find { it.value == value } ?: UNKNOWN
        }
    }
}
