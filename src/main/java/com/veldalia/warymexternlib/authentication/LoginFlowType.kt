package com.veldalia.warymexternlib.authentication

/**
 * Public login flow of an account, mapped from the wire FlowType.
 */
enum class LoginFlowType {
    AUTO_GENERATE_PASSWORD,
    ENTER_PASSWORD,
    UNKNOWN
}
