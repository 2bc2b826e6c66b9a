package gallavio

import A.toLocation
import A4.b_2
import A4.q_2
import android.location.Location
import android.os.RemoteException
import com.google.android.gms.maps.model.RuntimeRemoteException
import fr.sytabex.map.ui.GallaVioActivity
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicLong

/**
 * Responsibilities:
 * - Propagate camera idle events from the map to [pendingListeners]
 * - Notify when camera move exceeds a threshold
 */
class CameraMoveWatcher(
    val map: b_2,
    /**
     * Called when camera moves more than the threshold specified
     */
    val onThresholdExceeded: () -> Unit,
) : b_2.c_2 {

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

    val pendingListeners = ArrayList<b_2.c_2>()

    init {
        // register this watcher as the camera idle listener of the map
        try {
            map.a.c0(q_2(this))
        } catch (e: RemoteException) {
            // Rethrown as the unchecked RuntimeRemoteException, so construction fails rather than
            // leaving the watcher unregistered.
            throw RuntimeRemoteException(e)
        }
    }

    override fun b() {
        // Pending listeners are notified before the threshold check, on every idle event.
        pendingListeners.forEach { it.b() }

        val newTarget = map.a().target
        val distanceMetersToLastTarget = newTarget.toLocation().distanceTo(lastTarget)
        // The distance is truncated to whole meters, and the comparison is strict, so a distance
        // equal to the threshold does not trigger.
        if (distanceMetersToLastTarget.toLong() > thresholdMeters.get()) {
            onThresholdExceeded()
        }
    }
}
