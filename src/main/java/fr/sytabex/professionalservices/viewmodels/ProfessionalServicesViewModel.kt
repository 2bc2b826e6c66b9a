package fr.sytabex.professionalservices.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn
import app.preferences.AppPreferences
import data.sectors.SectorsRepository
import app.data.professionalservices.ProfessionalServicesFlow

class ProfessionalServicesViewModel(
    appPreferences: AppPreferences,
    sectorsRepository: SectorsRepository
) : ViewModel() {
    /**
     * Professional services start as an empty list, and the upstream runs only while something collects.
     */
    val professionalServicesState = ProfessionalServicesFlow(appPreferences.selectedSectorFlow)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(), emptyList())
    /**
     * The selected sector is shared from creation onward; null means the session flow has not emitted yet.
     */
    val selectedSectorState = sectorsRepository.session.selectedSectorFlow
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)
}
