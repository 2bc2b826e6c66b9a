package location

import android.location.Location
import location.api.LocationSink

/**
 * Location sink whose handlers are not implemented yet.
 */
class UnimplementedLocationListener : LocationSink {
    /**
     * Both handlers throw NotImplementedError when called, so this sink must not receive
     * locations.
     */
    override fun handleLocation(location: Location): Any = TODO("Check custom behavior with Urgence 144")

    override fun handleLocationUpdate(location: Location?): Any = TODO("Check custom behavior with Urgence 144")
}
