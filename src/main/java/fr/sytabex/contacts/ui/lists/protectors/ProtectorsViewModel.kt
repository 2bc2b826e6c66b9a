/*
 * Builds the protectors' list and state from one AcceptedRelationshipsFlow over the protectors'
 * relationship subscription. ProtectorsListFlow and ProtectorsStateFlow are import aliases.
 */
package fr.sytabex.contacts.ui.lists.protectors

import app.angel.DaltaVoRepositoryImpl
import androidx.lifecycle.ViewModel
import protectors.ui.AcceptedRelationshipsFlow
import app.contacts.relationships.AcceptedContactsFlow as ProtectorsListFlow
import app.contacts.relationships.PendingContactsFlow as ProtectorsStateFlow

class ProtectorsViewModel(
    repository: DaltaVoRepositoryImpl,
) : ViewModel() {
    val protectorsList: ProtectorsListFlow
    val protectorsState: ProtectorsStateFlow

    init {
        // The repository is subscribed to only once, and both fields wrap this same instance.
        val accepted = AcceptedRelationshipsFlow(repository.subscribeToProtectorsAngelRelationships())
        protectorsList = ProtectorsListFlow(accepted)
        protectorsState = ProtectorsStateFlow(accepted)
    }
}
