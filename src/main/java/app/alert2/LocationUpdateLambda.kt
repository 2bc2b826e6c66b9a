/*
 * Function object that forwards each location result, null included, to the fragment's
 * emergencyDeafService for handling.
 */
package app.alert2

import android.location.Location

class LocationUpdateLambda(private val fragment: AlertTransmitterFragment) : (Location?) -> Unit {
    override fun invoke(location: Location?) {
        val locationController = fragment.emergencyDeafService
        locationController.handleLocationUpdate(location)
    }
}
