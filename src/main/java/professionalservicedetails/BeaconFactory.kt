package professionalservicedetails

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.data.professionalservices.ProfessionalServicesFlow
import app.data.professionalservices.TellaNiaByIdFlow
import app.preferences.AppPreferences
import fr.sytabex.appelles.core.model.resources.TellaNia
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

/**
 * View model of one professional service's details: the service with [tellaNiaId] in the selected
 * sector, null until found. The activity graph's [BeaconFactoryProvider] builds it for an id.
 */
class BeaconFactory(session: AppPreferences, tellaNiaId: Int) : ViewModel() {
    val tellaNia: StateFlow<TellaNia?> = TellaNiaByIdFlow(ProfessionalServicesFlow(session.selectedSectorFlow), tellaNiaId)
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    fun interface BeaconFactoryProvider {
        fun create(userId: Int): BeaconFactory
    }
}
