package fr.sytabex.home.ui

import android.content.Context
import androidx.core.content.ContextCompat
import app.navigation2.Destination
import com.google.android.gms.location.LocationServices
import home.callbacks.LocationCallbackAdapter
import home.callbacks.LocationUpdateHandler

class EmergencyDeafNumberClickHandler(
  private val receiver: HomeActivity
) : (String) -> Unit {

  override fun invoke(number: String) {
    // An empty number does nothing: no location lookup and no analytics event.
    if (number.length <= 0) return

    val hasFineLocation = ContextCompat.checkSelfPermission(
      receiver as Context,
      "android.permission.ACCESS_FINE_LOCATION"
    ) == 0

    val hasCoarseLocation = ContextCompat.checkSelfPermission(
      receiver as Context,
      "android.permission.ACCESS_COARSE_LOCATION"
    ) == 0

    // Both permissions are required (0 is PERMISSION_GRANTED). Otherwise the service gets a null
    // location.
    if (hasFineLocation && hasCoarseLocation) {
      val locationClient = LocationServices.getFusedLocationProviderClient(receiver)
      val lastLocationTask = locationClient.lastLocation
      val updateHandler = LocationUpdateHandler(receiver)
      val callback = LocationCallbackAdapter(updateHandler)
      // The handler only runs when the last-location task succeeds.
      lastLocationTask.addOnSuccessListener(callback)
    } else {
      receiver.emergencyDeafService.handleLocationUpdate(null)
    }

    // Tracked right away, before the location task completes.
    receiver.analyticsService
      .trackEmergencyDeafServicesSmsSent(Destination.Home.HOME)
  }
}
