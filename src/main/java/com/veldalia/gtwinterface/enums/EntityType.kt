package com.veldalia.gtwinterface.enums

enum class EntityType(private val value: Byte) {
    COMMUNITY(0x00),
    GROUP(0x01),
    USER(0x02),
    AREA(0x03),
    ALERT_RULE(0x04),
    CRISIS_RULE(0x05),
    INCIDENT_RULE(0x06),
    CHANNEL_RULE(0x07),
    ALERT_QUALIFICATION(0x08);

    /**
     * value is private, so outside code cannot read an entry's byte. This lookup only goes from
     * byte to type.
     */
    companion object {

        /**
         * Return the entity type corresponding to the given [value]
         * @param value The value of the entity type to return
         * @return the entity type corresponding to the given [value]
         */
        @JvmStatic
        fun fromValue(value: Byte): EntityType? {
            for (type in values()) {
                if (type.value == value) return type
            }
            // Unmatched bytes yield null.
            return null
        }
    }
}
