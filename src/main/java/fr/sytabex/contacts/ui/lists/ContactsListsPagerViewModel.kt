/*
 * Derives one value from the protected users' relationship subscription by chaining two
 * extensions.
 */
package fr.sytabex.contacts.ui.lists

import androidx.lifecycle.ViewModel
import app.contacts.lists.pendingRelationships
import app.contacts.lists.relationshipCount
import app.angel.DaltaVoRepositoryImpl

class ContactsListsPagerViewModel(
    repository: DaltaVoRepositoryImpl,
) : ViewModel() {
    /**
     * Computed once when the ViewModel is built, and relationshipCount runs on the output of
     * pendingRelationships, so reordering the calls changes the result.
     */
    val pager =
        repository.subscribeToProtectedUsersAngelRelationships()
            .pendingRelationships()
            .relationshipCount()
}
