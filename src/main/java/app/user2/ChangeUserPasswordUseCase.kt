/*
 * Declares the password-change use case and its inputs: the current and new passwords.
 */
package app.user2

import app.usecase.SuspendParamCall

interface ChangeUserPasswordUseCase: SuspendParamCall<Unit, ChangeUserPasswordUseCase.Params> {

    data class Params(
        val currentPassword: String,
        val password: String
    )
}
