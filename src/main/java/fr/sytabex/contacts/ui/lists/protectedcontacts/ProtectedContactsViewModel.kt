/*
 * Wraps the protected users' relationship subscription in one NotRejectedContactsFlow and builds
 * an accepted view and a pending view on that shared instance. The repository is used only during
 * construction and is not kept as a property. It also holds a nullable Angel, exposed read-only
 * through state.
 */
package fr.sytabex.contacts.ui.lists.protectedcontacts

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import app.angel.DaltaVoRepositoryImpl
import androidx.lifecycle.ViewModel
import app.contacts.relationships.AcceptedContactsFlow
import app.contacts.relationships.NotRejectedContactsFlow
import app.contacts.relationships.PendingContactsFlow
import app.storage.UsersRepository
import fr.sytabex.appelles.core.model.users.Angel

class ProtectedContactsViewModel(
    repository: DaltaVoRepositoryImpl,
    val protectedContactsAnalytics: UsersRepository,
) : ViewModel() {
    val protectedContactsRepository: AcceptedContactsFlow
    val protectedContactsMapper: PendingContactsFlow

    /**
     * Starts as null, and state only reads it.
     */
    val mutableState: MutableStateFlow<Angel?> = MutableStateFlow(null)
    val state: StateFlow<Angel?> = mutableState.asStateFlow()

    init {
        // The repository is subscribed to only once, here; both derived flows wrap this same
        // notRejected instance.
        val notRejected = NotRejectedContactsFlow(repository.subscribeToProtectedUsersAngelRelationships())
        protectedContactsRepository = AcceptedContactsFlow(notRejected)
        protectedContactsMapper = PendingContactsFlow(notRejected)
    }
}
