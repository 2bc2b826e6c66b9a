package com.veldalia.warymexternlib.authentication

/**
 * Public kind of characters of a one-time password code.
 */
enum class CharactersType {
    DIGITAL,
    ALPHANUMERIC
}
