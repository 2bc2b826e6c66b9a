package com.veldalia.gtwinterface.enums

/**
 * Communication mode supported by the channel
 */
enum class ChannelMode(val value: Int) {
    /**
     * channel for read and write communications
     */
    GENERAL(0x01),

    /**
     * Broadcast channel, just the manager can talk
     */
    MANAGED(0x02),

    /**
     * Broadcast channel, just the manager can talk AND whatever the channel state, incoming comms are
     * Broadcasted
     */
    MANAGED_BROADCAST(0x03);

    /**
     * Values are Int rather than Byte, so callers look up with an Int, not a raw wire byte.
     */
    companion object {
        /**
         * Return the channel mode corresponding to the given [value]
         * @param value The value of the channel mode
         * @return the channel mode corresponding to the given [value]
         */
        @JvmStatic
        fun fromValue(value: Int): ChannelMode? {
            for (type in values()) {
                if (type.value == value) return type
            }
            // Unmatched values yield null rather than GENERAL.
            return null
        }
    }
}
