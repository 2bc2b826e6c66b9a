package com.veldalia.gtwinterface.enums

/**
 * Group role in community
 */
enum class IncidentGroupRole(val value: Byte) {
    ISSUER(0x01),
    DESTINATION(0x02);

    /**
     * Only 0x01 and 0x02 map to a role.
     */
    companion object {
        /**
         * Return the group role corresponding the the given [value]
         * @param value The value of the group role to return
         * @return the [IncidentGroupRole] corresponding the to given [value]
         */
        @JvmStatic
        fun fromValue(value: Byte): IncidentGroupRole? {
            for (type in values()) {
                if (type.value == value) return type
            }
            // Unmatched bytes yield null.
            return null
        }
    }
}
