package com.veldalia.warymexternlib

/**
 * Partner use to access to some customization
 */
enum class Partner(val id: Int) {

    // Partners
    NO_PARTNER(0),                                  // an application without any partner
    APP_ELLES(3),
    RTM(4);

    /**
     * Partner static object to be reachable from JNI
     */
    companion object {

        /**
         * Create a partner from its integer value
         * @param value int value of the partner
         * @return partner, or NO_PARTNER if no matching partner value
         */
        @JvmStatic
        fun getFromValue(value: Int): Partner {
            // Any id without a match, including 1 and 2, gives NO_PARTNER instead of throwing.
            return Partner.values().find { it.id == value } ?: NO_PARTNER
        }
    }
}
