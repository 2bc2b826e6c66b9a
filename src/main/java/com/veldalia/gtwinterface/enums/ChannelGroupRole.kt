package com.veldalia.gtwinterface.enums

/**
 * Group role in community
 */
enum class ChannelGroupRole(val value: Byte) {
    /**
     * The user can configure the channel and talk on it
     * Can be only one manager per channel
     */
    MANAGER(0x01),
    /**
     * The user can listen and talk on the channel
     */
    USER(0x02);

    /**
     * Only 0x01 and 0x02 are recognised.
     */
    companion object {
        /**
         * Return the group role corresponding to the given [value]
         * @param value The value of the group role to return
         * @return the group role corresponding to the given [value]
         */
        @JvmStatic
        fun fromValue(value: Byte): ChannelGroupRole? {
            for (type in values()) {
                if (type.value == value) return type
            }
            // Unmatched bytes yield null, so callers must not assume USER as a fallback.
            return null
        }
    }
}
