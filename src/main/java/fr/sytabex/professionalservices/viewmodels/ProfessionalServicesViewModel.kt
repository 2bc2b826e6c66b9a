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
     * Sectors start as an empty list, and the upstream runs only while something collects.
     */
    val sectorsState = ProfessionalServicesFlow(appPreferences.selectedSectorFlow)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(), emptyList())
    /**
     * Services are shared from creation onward; null means the session flow has not emitted yet.
     */
    val servicesState = sectorsRepository.session.selectedSectorFlow
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)
}
