/*
 * Pairs each language with a byte identifier and a two-letter code; LANGUAGE_UNKNOWN uses byte 0.
 */
package com.veldalia.utils

enum class Language(
        val byte: Byte,
        val code: String) {
    LANGUAGE_UNKNOWN(0, ""),
    LANGUAGE_EN(1, "en"),
    LANGUAGE_FR(2, "fr"),
    LANGUAGE_ES(3, "es"),
    LANGUAGE_IT(4, "it"),
    LANGUAGE_DE(5, "de"),
    LANGUAGE_NL(6, "nl")
}
