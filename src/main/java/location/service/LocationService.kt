package location.service

import android.location.Location

/** Gives the device's position. */
interface LocationService {
    /** The last known location; a failure when it is not allowed or not known. */
    suspend fun getLastLocation(): Result<Location>
}
