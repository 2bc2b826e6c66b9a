/*
 * Supplies the alert transmitter screen with three streams: the selected sector from the sectors
 * repository, active alerts from the controller, and the saved user's accepted angels.
 * UserUpdateCollector refreshes the accepted angels from every saved-user emission for as long as
 * the view model lives.
 */
package fr.sytabex.app_elles.ui.alert.transmitter

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.alert.PlaybackController
import app.storage.UsersRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import data.sectors.SectorsRepository
import fr.sytabex.appelles.core.model.users.Angel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class AlertTransmitterViewModel @Inject constructor(
    val alertService: PlaybackController,
    repository: SectorsRepository,
    userService: UsersRepository,
): ViewModel() {

    // Source of truth UI state.
    val sectors = repository.session.selectedSectorFlow
    /**
     * This list is public and mutable so that UserUpdateCollector can write it, while the UI reads
     * the read-only userLabelFlow.
     */
    val userLabel = MutableStateFlow<List<Angel>>(emptyList())
    val userLabelFlow = userLabel.asStateFlow()
    val alertState = alertService.getActiveAlertsFlow()

    // Update UI when the user changes
    init {
        this.viewModelScope.launch {
            userService.savedUserFlow.collect(UserUpdateCollector(this@AlertTransmitterViewModel))
        }
    }

}
