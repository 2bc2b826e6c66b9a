/*
 * Contract for renaming the user: takes the new display name and returns the resulting User.
 */
package app.user2

import app.usecase.SuspendParamCall
import fr.sytabex.appelles.core.model.users.User

interface UpdateDisplayNameUseCase : SuspendParamCall<User, UpdateDisplayNameUseCase.Params> {
    data class Params(val newDisplayName: String)
}
