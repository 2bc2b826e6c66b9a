package com.veldalia.gtwinterface.enums

/**
 * Group role in community
 */
enum class AlertGroupRole(val value: Byte, val isDestination: Boolean) {
    /**
     * The user can issue Alerts to a dedicated group
     */
    ISSUER(0x01, false),
    /**
     * When the alert is issued, the receiving user will be notified and played sounds following his working hours
     */
    WORKING_HOUR_MANAGER(0x02, true),
    /**
     * When the alert is issued, the receiving user will be notified and played sounds following his non working hours
     */
    NON_WORKING_HOUR_MANAGER(0x03, true),
    /**
     * When the alert is issued, the receiving user will be notified and played sounds following his working hours
     */
    L2_MANAGER(0x04, true),
    /**
     * When the alert is issued, the receiving user will be notified and played sounds following his non working hours
     */
    L3_MANAGER(0x05, true);

    /**
     * Only ISSUER has isDestination false, and every manager role is marked as a destination.
     */
    companion object {
        /**
         * Return the group role corresponding to the given [value]
         * @param value The value of the group role to return
         * @return the group role corresponding to the given [value]
         */
        @JvmStatic
        fun fromValue(value: Byte): AlertGroupRole? {
            for (type in values()) {
                if (type.value == value) return type
            }
            // Unmatched bytes yield null rather than a default entry, so callers must handle the
            // null case.
            return null
        }
    }
}
