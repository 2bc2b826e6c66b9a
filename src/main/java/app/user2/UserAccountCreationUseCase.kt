/*
 * Contract for account creation: takes an email and password pair and returns only success or
 * failure.
 */
package app.user2

import app.usecase.SuspendParamCall

/**
 * Contract for account creation.
 */
interface UserAccountCreationUseCase :
    SuspendParamCall<Unit, UserAccountCreationUseCase.Params> {
    data class Params(val userEmail: String, val userPassword: String)
}
