/*
 * Declares the log-in use case, which takes the user's email and password.
 */
package app.user2

import app.usecase.SuspendParamCall

interface LogInUseCase: SuspendParamCall<Unit, LogInUseCase.Params> {

    data class Params(
        val userEmail: String,
        val userPassword: String,
    )
}
