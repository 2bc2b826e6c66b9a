package com.veldalia.warymexternlib.authentication

/**
 * Public result of a login-flow request (VeldaLiaCore.getLoginFlow), mapped from IdentityManager.LoginResult.
 */
enum class LoginFlowResult {
    SUCCESS,
    BAD_REQUEST,
    UNKNOWN_LOGIN,
    UNSUPPORTED_VERSION,
    INCOMPATIBLE_APP,
    INTERNAL_ERROR,
    TIMEOUT,
    CONNECTION_LOST,
    UNKNOWN_ERROR
}
