/*
 * Declares a call that takes a user email and returns Unit.
 */
package app.user2

import app.usecase.SuspendParamCall

interface UserEmailUseCase : SuspendParamCall<Unit, UserEmailUseCase.Params> {
  data class Params(val userEmail: String)
}
