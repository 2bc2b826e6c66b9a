package com.veldalia.gtwinterface.enums

/**
 * The type define the request flow the user is expecting to do
 */
enum class FlowType(val value: Byte) {
    /**
     * The client is expected to ask for logout
     */
    UNKNOWN(0x00),
    /**
     * The client is expected to create his password
     */
    CREATE_PASSWORD(0x01),
    /**
     * His password is auto generated
     */
    AUTO_GENERATE_PASSWORD(0x02),
    /**
     * The user is invited to enter his password (reset process)
     */
    ENTER_PASSWORD(0x03);

    companion object {

        /**
         * Return the flow type corresponding the the given [value]
         * @param value The value of the flow type to return
         * @return the type corresponding the to given [value]
         */
        @JvmStatic
        fun fromValue(value: Byte): FlowType {
            for (type in values()) {
                if (type.value == value) return type
            }
            // Unmatched bytes fall back to UNKNOWN, so an unrecognised flow byte is handled like
            // 0x00, the logout case described above.
            return UNKNOWN
        }
    }
}
