/*
 * While the activity is STARTED, copies the latest non-null sector's emergency number and deaf
 * emergency number into the activity's pendingText and pendingType fields. It then shows or hides
 * the push-to-talk playback control to match. A null sector changes nothing.
 */
package alertui

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import fr.sytabex.app_elles.ui.alert.receiver.AlertReceiverActivity
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.withContext

class SectorLifecycleCoroutine(private val activity: AlertReceiverActivity) {
    suspend fun setup() {
        activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
            activity.sectorViewModel.sectorState.collectLatest { sector ->
                withContext(activity.coroutinesDispatcherProvider.mainDispatcher) {
                    if (sector != null) {
                        activity.pendingText = sector.emergencyNumber
                        activity.pendingType = sector.emergencyNumberDeaf
                        // The playback control is visible only when the sector has a deaf
                        // emergency number, so a null pendingType gives GONE.
                        activity.binding.pttBar.playback.visibility =
                            if (activity.pendingType == null) {
                                View.GONE
                            } else {
                                View.VISIBLE
                            }
                    }
                }
            }
        }
    }
}
