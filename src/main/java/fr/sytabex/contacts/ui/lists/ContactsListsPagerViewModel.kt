package fr.sytabex.contacts.ui.lists

import androidx.lifecycle.ViewModel
import app.contacts.lists.PendingRelationshipFlow
import app.contacts.lists.RelationshipCountFlow
import app.angel.DaltaVoRepositoryImpl

class ContactsListsPagerViewModel(
    repository: DaltaVoRepositoryImpl,
) : ViewModel() {
    /**
     * Built once per view model. The count flow wraps the pending flow, which wraps the
     * subscription.
     */
    val pager =
        RelationshipCountFlow(
            PendingRelationshipFlow(
                repository.subscribeToProtectedUsersAngelRelationships(),
            ),
        )
}
