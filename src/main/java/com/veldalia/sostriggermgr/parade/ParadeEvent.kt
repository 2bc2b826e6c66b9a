package com.veldalia.sostriggermgr.parade

//region External classes or data
data class ParadeEvent(val type: Type, val paradeIdentifier: String, val dateTime: Long, val fallCount: Byte?, val battery: Byte?)
{
    //region Internal classes
    enum class Type(val frameIdentifier: String) {
        /**
         * fromValue returns the first match, so frame identifiers must stay unique.
         */
        FALL("01"), LIFE("00"), BATTERY("04");
        companion object {
            /**
             * Returns null for an unknown identifier instead of throwing.
             */
            @JvmStatic
            fun fromValue(value: String): Type? =
                values().firstOrNull { it.frameIdentifier == value }
        }
    }
    //endregion
}
//endregion
