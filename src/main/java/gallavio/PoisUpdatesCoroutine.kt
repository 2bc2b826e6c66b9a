package gallavio

import Gd.e_2
import android.os.RemoteException
import android.widget.Toast
import app.resources.bookmarks.PoiResource
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.RuntimeRemoteException
import fr.sytabex.map.ui.GallaVioActivity
import java.util.concurrent.locks.ReadWriteLock
import kotlinx.coroutines.Dispatchers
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

        val pois = e_2.h(e_2.b(poisViewModel.pois), 1000L)
        val collector = PoisListCollector(activity)
        e_2.f(pois) { value -> collector.emit(value) }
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
                    val algorithm = w
                    (algorithm.a as ReadWriteLock).writeLock().lock()
                    try {
                        algorithm.b()
                    } finally {
                        algorithm.h()
                    }
                    d()
                }


                // An empty list still clears the markers above, but the camera stays put and a
                // toast is shown.
                if (pois.isNotEmpty()) {
                    val bounds = LatLngBounds.Builder()
                    // Including the current camera target keeps it inside the bounds the camera
                    // moves to.
                    activity.googleMap?.a()?.target?.let {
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
                                highlighted = poiRes.bookmarked,
                            )
                            val algorithm = w
                            (algorithm.a as ReadWriteLock).writeLock().lock()
                            try {
                                algorithm.b.d(item)
                            } finally {
                                algorithm.h()
                            }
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
                        val cameraUpdate = try {
                            val factory = R0.w_2.b
                            i4.n_2.i(factory, "CameraUpdateFactory is not initialized")
                            factory.v(currentBounds, padding).also { i4.n_2.h(it) }
                        } catch (e: RemoteException) {
                            // The checked RemoteException is rethrown unchecked, as elsewhere in
                            // this file.
                            throw RuntimeRemoteException(e)
                        }
                        // Once the camera has moved, this listener resets the watcher's target and
                        // threshold.
                        val callback = CameraIdleListener(activity)
                        try {
                            a.E0(cameraUpdate, A4.h_2(callback))
                        } catch (e: RemoteException) {
                            throw RuntimeRemoteException(e)
                        }
                    }
                } else {
                    Toast.makeText(activity, activity.getString(R.string.no_pois_around), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
