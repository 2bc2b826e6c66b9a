package location.api

import android.location.Location

interface LocationSink {

    /**
     * Both methods take a non-null Location and return an untyped Any?.
     */
    fun handleLocationUpdate(
        location: Location
    ): Any?

    fun handleLocation(
        location: Location
    ): Any?
}
