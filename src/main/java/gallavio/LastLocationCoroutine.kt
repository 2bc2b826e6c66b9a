/*
 * Fetches the last known device location once and, on success, stores it as the model's last
 * location and in the search form state, whose change PoisLoadCoroutine picks up to search for
 * POIs.
 */
package gallavio

import android.location.Location
import fr.sytabex.map.ui.GallaVioViewModel
import kotlinx.coroutines.CoroutineScope

class LastLocationCoroutine(private val model: GallaVioViewModel) {
    public suspend operator fun invoke(scope: CoroutineScope) {
        val location: Result<Location> = model.locationRepository.getLastLocation()
        if (location.isSuccess) {
            val lastLocation: Location = location.getOrThrow()
            model.lastLocation = lastLocation
            model.searchFormState.value = model.searchFormState.value.copy(location = lastLocation)
        }
        // A Result holds either a value or an exception, so only one of the two branches runs per
        // call.
        val exception: Throwable? = location.exceptionOrNull()
        if (exception != null) {
            model.loadingState.value = true
        }
    }
}
