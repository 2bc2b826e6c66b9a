/*
 * Enumerates the eight outcomes a user creation request can report.
 */
package com.veldalia.warymexternlib

enum class UserCreationResult {
    UNKNOWN_ERROR,
    USER_CREATED,
    UNAUTHORIZED,
    LOGIN_ALREADY_EXISTING,
    UNSUPPORTED_VERSION,
    BAD_REQUEST,
    REDIRECT,
    INTERNAL_ERROR
}
