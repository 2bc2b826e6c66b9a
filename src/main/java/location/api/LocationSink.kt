package location.api

import android.location.Location

interface LocationSink {

    /**
     * handleLocation takes a Location, handleLocationUpdate also null (no location known); both
     * return an untyped Any?.
     */
    fun handleLocationUpdate(
        location: Location?
    ): Any?

    fun handleLocation(
        location: Location
    ): Any?
}
