/*
 * Enumerates the failure kinds that an authentication or account-creation attempt can report;
 * SystemStateHandler reads the current one from SystemStateManager.
 */
package com.veldalia.state.statemgr

enum class AuthenticationFailedError {
    NO_ERROR,
    LOGIN_ALREADY_EXISTING,
    WRONG_CREDENTIALS,
    WRONG_TOKEN,
    BAD_REQUEST,
    UNSUPPORTED_VERSION,
    UNKNOWN_ERROR,
    BAD_INSTANCE,
    INCOMPATIBLE_APP,
    CREATION_UNAUTHORIZED,
    CREATION_MISSING_INFO,
    INVALID_PASSWORD_CODE,
    TIME_OUT
}
