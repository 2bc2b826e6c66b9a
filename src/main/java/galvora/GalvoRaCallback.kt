/*
 * Forwards an activity result to GalvoRaActivity by calling onBeaconResult, ignoring the received
 * Boolean value.
 */
package galvora

import androidx.activity.result.ActivityResultCallback
import fr.sytabex.appelles.beacon.ui.GalvoRaActivity

internal class GalvoRaCallback(
    private val activity: GalvoRaActivity,
) : ActivityResultCallback<Boolean> {
    override fun onActivityResult(hasBeaconIdentifyWorker: Boolean) {
        activity.onBeaconResult()
    }
}
