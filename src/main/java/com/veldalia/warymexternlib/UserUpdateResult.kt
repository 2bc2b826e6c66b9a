/*
 * Enumerates user update outcomes, from undefined through success to unknown-user, bad-request and
 * database failures.
 */
package com.veldalia.warymexternlib

enum class UserUpdateResult {
    UNDEFINED,
    SUCCESS,
    UNKNOWN_USER,
    BAD_REQUEST,
    DB_ERROR
}
