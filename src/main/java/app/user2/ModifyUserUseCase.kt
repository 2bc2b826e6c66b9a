/*
 * Declares a user edit with an optional display name and email, returning the updated User.
 */
package app.user2

import app.usecase.SuspendParamCall
import fr.sytabex.appelles.core.model.users.User

interface ModifyUserUseCase : SuspendParamCall<User, ModifyUserUseCase.Params> {
    data class Params(
        val displayName: String? = null,
        val email: String? = null,
    )
}
