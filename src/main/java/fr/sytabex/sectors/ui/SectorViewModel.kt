/*
 * Exposes the session's selected sector as a state flow that starts collecting eagerly, as soon as
 * the view model exists, and stays active until viewModelScope is cancelled.
 */
package fr.sytabex.sectors.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import fr.sytabex.appelles.core.model.resources.Sector
import data.sectors.SectorsRepository
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

class SectorViewModel(
    sectorsRepository: SectorsRepository,
) : ViewModel() {
    /**
     * Reads null until the session flow emits its first value.
     */
    val sectorState: StateFlow<Sector?> =
        sectorsRepository.session.selectedSectorFlow
            .stateIn(
                scope = viewModelScope,
                started = SharingStarted.Eagerly,
                initialValue = null,
            )
}
