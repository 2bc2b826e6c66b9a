/*
 * Copies the saved user's accepted angels into the view model, using an empty list when the user
 * is null.
 */
package fr.sytabex.app_elles.ui.alert.transmitter

import fr.sytabex.appelles.core.model.users.User
import kotlinx.coroutines.flow.FlowCollector

class UserUpdateCollector(
    private val model: AlertTransmitterViewModel
): FlowCollector<User?> {

    override suspend fun emit(value: User?) {
        model.userLabel.value = value?.getAcceptedAngels() ?: emptyList()
    }

}
