/*
 * Mutable data holder pairing a login with two Long validity date-time values.
 */
package com.veldalia.warymexternlib

data class UserAccount(
    var login: String = "",
    var authenticationValidityDateTime: Long = 0,
    var passwordValidityDateTime: Long = 0
)
