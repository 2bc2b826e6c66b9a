/*
 * Maps location-availability byte codes 0 to 4 to enum constants; any other code falls back to
 * AVAILABLE instead of null.
 */
package com.veldalia.sosmgr

enum class LocationAvailability(val value: Byte) {
    PERMISSION_DENIED(0),
    AVAILABLE(1),
    PARTIALLY_DISABLED_GPS(2),
    DISABLED(3),
    BACKGROUND_PERMISSION_DENIED(4);

    companion object {
        @JvmStatic
        fun getFromValue(value: Byte): LocationAvailability? {
            return values().firstOrNull { it.value == (value) }
                ?: AVAILABLE
        }
    }

}
