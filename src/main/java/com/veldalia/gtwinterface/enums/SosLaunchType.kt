package com.veldalia.gtwinterface.enums

/**
 * Represent the default or previous type of SOS alert
 */
enum class SosLaunchType(private val value: Byte) {
    WM_APP(0x00),
    BACKUPSMS(0x01),
    SERVER(0x02),
    LWPDEVICE(0x03);

    /**
     * value is private, so the mapping only goes from byte to type.
     */
    companion object {
        /**
         * Return the type corresponding the to the given [value]
         * @param value the value of the type to return
         * @return the [SosLaunchType] corresponding the to the given [value]
         */
        @JvmStatic
        fun fromValue(value: Byte): SosLaunchType? {
            for (type in values()) {
                if (type.value == value) return type
            }
            // Unmatched bytes yield null and do not default to WM_APP.
            return null
        }
    }
}
