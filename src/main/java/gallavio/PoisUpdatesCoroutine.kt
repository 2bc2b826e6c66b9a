package gallavio

import android.widget.Toast
import app.resources.bookmarks.PoiResource
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import fr.sytabex.app_elles.R
import fr.sytabex.map.ui.GallaVioActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.withContext

/**
 * Displays the POIs of a [GallaVioActivity] on its map
 *
 * @property activity The [GallaVioActivity] these POIs will be associated to.
 */
internal class PoisUpdatesCoroutine(private val activity: GallaVioActivity) {

    /**
     * Collects the POIs of the view model and displays them on the map
     */
    suspend fun run() {
        val poisViewModel = activity.viewModel

        val pois = poisViewModel.pois.debounce(1000L)
        val collector = PoisListCollector(activity)
        pois.collect { value -> collector.emit(value) }
    }


    /**
     * Collects to markers of activity
     */
    private class PoisListCollector(private val activity: GallaVioActivity) {
        suspend fun emit(value: List<PoiResource>?) {
            // A null list is ignored: the markers stay as they are and no toast is shown.
            val receivedPois = value ?: return
            // Marker updates are switched to Main because the updater must run on the main thread.
            withContext(Dispatchers.Main) {
                PoisMarkersUpdater(activity, receivedPois).run()
            }
        }


        /**
         * a class to add and display POIs on markers of activity
         *
         * @param [activity] activity linked to this instance
         * @param [pois] list of pois to be added to map
         */
        private class PoisMarkersUpdater(
            private val activity: GallaVioActivity,
            private val pois: List<PoiResource>,
        ) {

            /**
             * Updates markers on map with the POIs.
             * This method must be called on the main thread
             */
            fun run() {
                // clear the items of the cluster manager, then recluster
                activity.clusterManager?.apply {
                    clearItems()
                    cluster()
                }


                // An empty list still clears the markers above, but the camera stays put and a
                // toast is shown.
                if (pois.isNotEmpty()) {
                    val bounds = LatLngBounds.Builder()
                    // Including the current camera target keeps it inside the bounds the camera
                    // moves to.
                    activity.googleMap?.cameraPosition?.target?.let {
                        bounds.include(it)
                    }
                    for (poiRes in pois) {
                        val poi = poiRes.poi
                        // POIs missing a latitude or longitude are skipped: no marker is added and
                        // they are left out of the bounds.
                        val lat = poi.latitude ?: continue
                        val lng = poi.longitude ?: continue
                        activity.clusterManager?.apply {
                            // A null POI name becomes an empty title.
                            val item = PoiClusterItem(
                                lat = lat,
                                lng = lng,
                                title = poi.name ?: "",
                                poiId = poi.id,
                                highlighted = poiRes.isBookmarked,
                            )
                            addItem(item)
                        }
                        bounds.include(LatLng(lat, lng))
                    }

                    val currentBounds = bounds.build()
                    val minPadding = 90
                    val maxPadding = 110
                    // Inclusive range, so the padding is any whole value from 90 to 110, for
                    // example 97.
                    val padding = (minPadding..maxPadding).random()
                    activity.googleMap?.apply {
                        val cameraUpdate = CameraUpdateFactory.newLatLngBounds(currentBounds, padding)
                        // Once the camera has moved, this listener resets the watcher's target and
                        // threshold.
                        val callback = CameraIdleListener(activity)
                        animateCamera(cameraUpdate, callback)
                    }
                } else {
                    Toast.makeText(activity, activity.getString(R.string.no_pois_around), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
