package com.veldalia.gtwinterface.enums

enum class Codec(var value: Byte) {
    UNDEFINED(0x00),
    TETRA(0x01),
    OPUS_LOW_DELAY(0x02),
    OPUS_MEDIUM_DELAY(0x03),
    OPUS_HIGH_DELAY(0x04);

    companion object {
        /**
         * Return the codec corresponding to the given [value]
         * @param value The value of the codec to return
         * @return the [Codec] corresponding to the given [value], or [UNDEFINED]
         */
        @JvmStatic
        fun fromValue(value: Byte): Codec {
            for (codec in values()) {
                if (codec.value == value) return codec
            }

            // Unmatched bytes fall back to UNDEFINED, the same result as an explicit 0x00.
            return UNDEFINED
        }
    }
}
