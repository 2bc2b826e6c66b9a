/*
 * Handles a number tap. With both location permissions granted, it reads the fused provider's last
 * known location and passes it to a LocationUpdateHandler through LocationCallbackAdapter.
 * Otherwise it passes null straight to the activity's emergencyDeafService. In both cases it then
 * records the trackEmergencyDeafServicesSmsSent analytics event.
 */
package fr.sytabex.home.ui

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import app.navigation2.Destination
import com.google.android.gms.location.LocationServices
import home.callbacks.LocationCallbackAdapter
import home.callbacks.LocationUpdateHandler

class EmergencyDeafNumberClickHandler(
  private val activity: HomeActivity
) : (String) -> Unit {

  override fun invoke(number: String) {
    // An empty number returns before any permission check, location read or analytics event.
    if (number.length <= 0) return

    val hasFineLocation = ContextCompat.checkSelfPermission(
      activity,
      "android.permission.ACCESS_FINE_LOCATION"
    ) == PackageManager.PERMISSION_GRANTED

    val hasCoarseLocation = ContextCompat.checkSelfPermission(
      activity,
      "android.permission.ACCESS_COARSE_LOCATION"
    ) == PackageManager.PERMISSION_GRANTED

    // Both permissions are required. Otherwise the service gets a null location.
    if (hasFineLocation && hasCoarseLocation) {
      val locationClient = LocationServices.getFusedLocationProviderClient(activity)
      val lastLocationTask = locationClient.lastLocation
      val updateHandler = LocationUpdateHandler(activity)
      val callback = LocationCallbackAdapter(updateHandler)
      // Only a successful task reaches the callback. The analytics call below runs right away and
      // does not wait for it.
      lastLocationTask.addOnSuccessListener(callback)
    } else {
      activity.emergencyDeafService.handleLocationUpdate(null)
    }

    activity.analyticsService
      .trackEmergencyDeafServicesSmsSent(Destination.Home.HOME)
  }
}
