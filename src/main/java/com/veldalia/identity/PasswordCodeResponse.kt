/*
 * Holds a password result plus type, channels and length, defaulting to zero or null.
 */
package com.veldalia.identity

class PasswordCodeResponse(
    val result: IdentityManager.PasswordResult,
    val type: Byte = 0,
    val channelList: List<*>? = null,
    val characterLength: Byte = 0
)
