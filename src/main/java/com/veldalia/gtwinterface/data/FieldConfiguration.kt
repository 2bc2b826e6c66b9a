package com.veldalia.gtwinterface.data

import com.veldalia.gtwinterface.attrs.AttrFieldConfiguration

data class FieldConfiguration(
    val type: Type,
    val configuration: Configuration
) {
    /**
     * The type is the way the field is represented
     */
    enum class Type(val value: Byte) {
        MAIL_ADDRESS(value = 0x01),
        PHONE_NUMBER(value = 0x02),
        /**
         * fromValue returns this for any unmatched byte, so toAttr then writes 0x63 instead of the
         * byte that was read.
         */
        UNKNOWN(0x63);

        companion object {

            /**
             * Return the type corresponding to the given [value]
             * @param value The value of the type to return
             * @return the type corresponding to the given [value]
             */
            fun fromValue(value: Byte): Type {
                // Linear scan where the first match wins, so entry values must stay distinct.
                for (type in values()) {
                    if (type.value == value) return type
                }
                return UNKNOWN
            }
        }
    }

    /**
     * The configuration represents the rules regarding a particular field
     */
    enum class Configuration(val value: Byte) {
        /**
         * The field will be hidden
         */
        HIDDEN(value = 0x01),

        /**
         * The field will be optional
         */
        OPTIONAL(value = 0x02),

        /**
         * The field will be mandatory
         */
        MANDATORY(value = 0x03),
        /**
         * fromValue returns this for any unmatched byte, so toAttr then writes 0x63 instead of the
         * byte that was read.
         */
        UNKNOWN(0x63);

        companion object {

            /**
             * Return the configuration corresponding to the given [value]
             * @param value The value of the configuration to return
             * @return the configuration corresponding to the given [value]
             */
            fun fromValue(value: Byte): Configuration {
                for (conf in values()) {
                    if (conf.value == value) return conf
                }
                return UNKNOWN
            }
        }
    }

    /**
     * Convert the [FieldConfiguration] to an [AttrFieldConfiguration]
     * @return the [FieldConfiguration] as an [AttrFieldConfiguration]
     */
    fun toAttr(): AttrFieldConfiguration {
        return AttrFieldConfiguration().apply {
            // The labelled this is needed because, inside apply, plain type and configuration
            // refer to the attribute's own fields.
            this.type = this@FieldConfiguration.type.value
            this.configuration = this@FieldConfiguration.configuration.value
        }
    }

    companion object {
        /**
         * Convert the [AttrFieldConfiguration] to [FieldConfiguration]
         * @param attr the [AttrFieldConfiguration] to convert
         * @return the [AttrFieldConfiguration] as [FieldConfiguration]
         */
        fun fromAttr(attr: AttrFieldConfiguration): FieldConfiguration {
            // Each byte is mapped on its own, and unmatched bytes become UNKNOWN, so conversion
            // never fails on bad input.
            return FieldConfiguration(
                Type.fromValue(attr.type),
                Configuration.fromValue(attr.configuration)
            )
        }
    }
}
