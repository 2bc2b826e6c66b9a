/*
 * Keeps the alert screen's address display and map button in step with the location held by the
 * activity's view model, and only does so while the activity is at least STARTED. Each non-null
 * location is reverse-geocoded to a single address, which is then shown, and the location button
 * is given a listener for that position. Because collectLatest is used, a newer location cancels
 * any work still running for an older one. The platform callback form of the geocoder is used on
 * API 33 and above, and a blocking lookup on the IO dispatcher is used below that.
 */
package alertui

import android.location.Geocoder
import android.os.Build
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import fr.sytabex.app_elles.ui.alert.receiver.AlertReceiverActivity
import app.logging.Logging
import java.io.IOException
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.withContext

// region Location Geocode Lifecycle Tasks
class GeocodeLifecycleCoroutine(private val activity: AlertReceiverActivity) {
    suspend fun setup() {
        // repeatOnLifecycle restarts the collection each time the activity reaches STARTED and
        // cancels it when the activity drops below that state, so setup suspends until the
        // activity is destroyed.
        activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
            activity.viewModel.location.collectLatest { newLocation ->
                withContext(activity.coroutinesDispatcherProvider.mainDispatcher) {
                    // A null location is skipped, which leaves the last address and click listener
                    // in place.
                    if (newLocation != null) {
                        // Address
                        val latitude = newLocation.latitude
                        val longitude = newLocation.longitude
                        try {
                            val geocoder = Geocoder(activity, Locale.getDefault())
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                // A maxResults of 1 asks for at most one address, and because the
                                // callback may arrive off the main thread, the result is posted
                                // back with runOnUiThread.
                                geocoder.getFromLocation(latitude, longitude, 1) { addresses ->
                                    activity.runOnUiThread { activity.showAddress(addresses) }
                                }
                            } else {
                                @Suppress("DEPRECATION")
                                val addresses = withContext(Dispatchers.IO) {
                                    geocoder.getFromLocation(latitude, longitude, 1)
                                }
                                if (addresses != null) {
                                    activity.showAddress(addresses)
                                } else {
                                    activity.showUnknownAddress()
                                }
                            }
                        } catch (e: IllegalArgumentException) {
                            // Geocoder throws this exception for a latitude outside -90..90 or a
                            // longitude outside -180..180.
                            Logging.logger.e(e)
                            activity.showUnknownAddress()
                        } catch (e: IOException) {
                            // An I/O failure is only logged, so the previously shown address stays
                            // on screen.
                            Logging.logger.e(e)
                        }
                        // Handle clicks on the location with the current position.
                        activity.binding.locationLayout.locationButton.setOnClickListener(
                            OpenMapClickListener(newLocation, activity)
                        )
                    }
                }
            }
        }
    }
}
