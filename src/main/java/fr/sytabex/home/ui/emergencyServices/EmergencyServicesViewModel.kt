/*
 * Mirrors the selected sector's two emergency numbers into state flows that the UI can observe,
 * updating them whenever the repository session's selected sector changes.
 */
package fr.sytabex.home.ui.emergencyServices

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import data.sectors.SectorsRepository
import fr.sytabex.appelles.core.model.resources.Sector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * Exposes the emergency numbers of the selected sector. Both values stay
 * null until the first sector arrives.
 */
class EmergencyServicesViewModel(
    private val repository: SectorsRepository,
) : ViewModel() {

    /**
     * Holds the selected sector's emergencyNumber.
     */
    val sectorName = MutableStateFlow<String?>(null)
    /**
     * Holds the selected sector's emergencyNumberDeaf.
     */
    val sectorDescription = MutableStateFlow<String?>(null)

    init {
        // The collection lives as long as viewModelScope and stops when the view model is cleared.
        viewModelScope.launch {
            repository.session.selectedSectorFlow.collectLatest { data: Sector? ->
                sectorName.value = data?.emergencyNumber
                // A null sector sets both flows back to null.
                sectorDescription.value = data?.emergencyNumberDeaf
            }
        }
    }
}
