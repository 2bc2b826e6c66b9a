package geo

import android.location.Location
import com.google.android.gms.maps.model.LatLng

/** The map position as a Location, to measure distances between map points. */
fun LatLng.toLocation(): Location = Location("map").also {
    it.latitude = latitude
    it.longitude = longitude
}
