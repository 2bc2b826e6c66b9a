package com.veldalia.utils

enum class AppModelEnum(val value: Int) {
    VELDALIA(0),
    ENEDIS(1),
    APPELLES(2),
    AGROCAMPUS(3),
    EAUDAZUR(4),
    SAMSIC(5),
    MINFIN(6),
    SYMETRI(7),
    TROISF(8),
    RTM(9),
    CRAM(10),
    SYSTEM_U(11),
    BB_HOTELS(12),
    HELLFEST(13),
    UNISAT(14),
    ENVIRORISK(15),
    ENGIE(16)
    ;
    companion object {
        /**
         * Unknown values fall back to VELDALIA, so callers never get null.
         */
        @JvmStatic
        fun fromValue(value: Int): AppModelEnum = values().firstOrNull { it.value == value } ?: VELDALIA
    }
}
