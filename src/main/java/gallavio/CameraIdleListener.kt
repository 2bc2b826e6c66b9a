package gallavio

import com.google.android.gms.maps.GoogleMap
import geo.toLocation
import fr.sytabex.map.ui.GallaVioActivity

/**
 * Called when the camera animation over the POIs has finished
 *
 * Responsibilities :
 *  - update the location used to decide whether the camera has moved too much
 *  - update the maximum distance before a camera move is notified
 */
class CameraIdleListener(val activity: GallaVioActivity) : GoogleMap.CancelableCallback {

    override fun onCancel() {}

    override fun onFinish() {
        // Nothing is updated while the activity has no watcher.
        activity.poiRenderer?.let { watcher ->
            val map = watcher.map
            watcher.lastTarget = map.cameraPosition.target.toLocation()
            val farLeftCorner = map.projection.visibleRegion.farLeft
            // The threshold is two thirds of the distance from the centre to the far-left corner,
            // for example 2000 m when the corner is 3000 m away, truncated to whole meters.
            watcher.thresholdMeters.set(
                (0.66666666f * farLeftCorner.toLocation().distanceTo(watcher.lastTarget)).toLong()
            )
        }
    }
}
