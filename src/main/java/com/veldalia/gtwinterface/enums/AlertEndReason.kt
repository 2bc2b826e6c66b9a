package com.veldalia.gtwinterface.enums

enum class AlertEndReason(val value: Byte) {
    UNDEFINED(0x00),
    EMERGENCY_STATE(0x01),
    USER_TERMINATED(0x02),
    MAX_TIME(0x03),
    CONTEXT_LOST_ORIGIN_SIDE(0x04),
    USER_LOST(0x05),
    MAX_NUM_ALERTS(0x06),
    NO_RESPONSE(0x07);

    companion object {

        /**
         * Return the alert end reason corresponding to the given [value]
         * @param value The value of the alert end reason to return
         * @return the alert end reason corresponding to the given value
         */
        @JvmStatic
        fun fromValue(value: Byte): AlertEndReason {
            // Linear scan where the first match wins.
            for (reason in values()) {
                if (reason.value == value) return reason
            }
            // Unmatched bytes fall back to UNDEFINED, so an unknown reason reads the same as an
            // explicit 0x00.
            return UNDEFINED
        }
    }
}
