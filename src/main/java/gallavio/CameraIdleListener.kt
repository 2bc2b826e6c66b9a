package gallavio

import A.toLocation
import fr.sytabex.map.ui.GallaVioActivity

/**
 * Called when the camera animation over the POIs has finished
 *
 * Responsibilities :
 *  - update the location used to decide whether the camera has moved too much
 *  - update the maximum distance before a camera move is notified
 */
class CameraIdleListener(val activity: GallaVioActivity) : A4.b_2.a_2 {

    override fun a() {
        // Nothing is updated while the activity has no watcher.
        activity.cameraMoveWatcher?.let { watcher ->
            val map = watcher.map
            watcher.lastTarget = map.a().target.toLocation()
            val farLeftCorner = map.b().a().farLeft
            // The threshold is two thirds of the distance from the centre to the far-left corner,
            // for example 2000 m when the corner is 3000 m away, truncated to whole meters.
            watcher.thresholdMeters.set(
                (0.66666666f * farLeftCorner.toLocation().distanceTo(watcher.lastTarget)).toLong()
            )
        }
    }
}
