package gallavio

import android.location.Location
import com.google.android.gms.maps.GoogleMap
import geo.toLocation
import fr.sytabex.map.ui.GallaVioActivity
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicLong

/**
 * Responsibilities:
 * - Propagate camera idle events from the map to [listeners]
 * - Notify when camera move exceeds a threshold
 */
class CameraMoveWatcher(
    val map: GoogleMap,
    /**
     * Called when camera moves more than the threshold specified
     */
    val onThresholdExceeded: () -> Unit,
) : GoogleMap.OnCameraIdleListener {

    /**
     * The first distance is measured from the default centre until an idle listener replaces this.
     */
    var lastTarget = Location("initialTarget").apply {
        latitude = GallaVioActivity.DEFAULT_CENTER.latitude
        longitude = GallaVioActivity.DEFAULT_CENTER.longitude
    }

    /**
     * Starts at Long.MAX_VALUE so no move is reported before a real threshold is set.
     */
    val thresholdMeters = AtomicLong(Long.MAX_VALUE)

    val listeners = ArrayList<GoogleMap.OnCameraIdleListener>()

    init {
        // register this watcher as the camera idle listener of the map
        map.setOnCameraIdleListener(this)
    }

    override fun onCameraIdle() {
        // Pending listeners are notified before the threshold check, on every idle event.
        listeners.forEach { it.onCameraIdle() }

        val newTarget = map.cameraPosition.target
        val distanceMetersToLastTarget = newTarget.toLocation().distanceTo(lastTarget)
        // The distance is truncated to whole meters, and the comparison is strict, so a distance
        // equal to the threshold does not trigger.
        if (distanceMetersToLastTarget.toLong() > thresholdMeters.get()) {
            onThresholdExceeded()
        }
    }
}
