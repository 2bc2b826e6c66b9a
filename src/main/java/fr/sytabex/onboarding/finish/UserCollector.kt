/*
 * Copies each collected user's email into idState and display name into nameState; a null user
 * clears both.
 */
package fr.sytabex.onboarding.finish

import fr.sytabex.appelles.core.model.users.User
import kotlinx.coroutines.flow.FlowCollector

class UserCollector(private val model: FinishViewModel) : FlowCollector<User?> {
    override suspend fun emit(value: User?) {
        emitUser(value)
    }

    private suspend fun emitUser(user: User?) {
        model.idState.emit(user?.email)
        model.nameState.emit(user?.displayName)
    }
}
