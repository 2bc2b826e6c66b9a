/*
 * Enumerates the outcome codes of an authentication attempt, as plain constants carrying no data.
 */
package com.veldalia.warymexternlib

/**
 * Reason of failed authentication
 */
enum class AuthentFailedError {
    NO_ERROR,
    LOGIN_ALREADY_EXISTING,
    WRONG_LOGIN,
    WRONG_PASSWORD,
    BAD_REQUEST,
    UNSUPPORTED_VERSION,
    UNKNOWN_ERROR,
    BAD_INSTANCE
}
