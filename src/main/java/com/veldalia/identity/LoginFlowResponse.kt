/*
 * A data class, so IdentityHandler can destructure it; the defaults make a result-only login flow
 * response valid.
 */
package com.veldalia.identity

import com.veldalia.gtwinterface.enums.FlowType
import com.veldalia.identity.IdentityManager.LoginResult

data class LoginFlowResponse(
    val result: LoginResult,
    val flowType: FlowType = FlowType.UNKNOWN,
    val type: Byte = 0,
    val channelList: List<*>? = null,
    val characterLength: Byte = 0
)
