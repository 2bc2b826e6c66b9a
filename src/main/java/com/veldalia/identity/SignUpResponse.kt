/*
 * Holds a sign-up result plus a flow type defaulting to UNKNOWN, and type, channels and length
 * defaulting to zero or null.
 */
package com.veldalia.identity

import com.veldalia.gtwinterface.enums.FlowType

class SignUpResponse(
    val result: IdentityManager.SignUpResult,
    val flowType: FlowType = FlowType.UNKNOWN,
    val type: Byte = 0,
    val channelList: List<*>? = null,
    val characterLength: Byte = 0
)
