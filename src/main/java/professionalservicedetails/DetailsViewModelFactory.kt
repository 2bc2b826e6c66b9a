package professionalservicedetails

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Builds the details view model of the service [tellaNiaId] through the graph's provider.
 */
class DetailsViewModelFactory(
    private val provider: BeaconFactory.BeaconFactoryProvider,
    private val tellaNiaId: Int,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = provider.create(tellaNiaId) as T
}
