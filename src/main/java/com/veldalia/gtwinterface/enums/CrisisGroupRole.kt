package com.veldalia.gtwinterface.enums

/**
 * Group role in community
 */
enum class CrisisGroupRole(val value: Byte) {
    ISSUER(0x01),
    MANAGER(0x02),
    DESTINATION(0x03);

    /**
     * Only 0x01 to 0x03 map to a role.
     */
    companion object {
        /**
         * Return the group role corresponding the the given [value]
         * @param value The value of the group role to return
         * @return the [CrisisGroupRole] corresponding the to given [value]
         */
        @JvmStatic
        fun fromValue(value: Byte): CrisisGroupRole? {
            for (type in values()) {
                if (type.value == value) return type
            }
            // Unmatched bytes yield null.
            return null
        }
    }
}
