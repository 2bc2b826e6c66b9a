/*
 * Starts a coroutine that reapplies the same summary to the activity's views each time the
 * activity reaches STARTED.
 */
package alertui

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import fr.sytabex.app_elles.ui.alert.receiver.AlertReceiverActivity
import app.resources.bookmarks.AlertItemSummary
import kotlinx.coroutines.launch

internal suspend fun updateAlertItemSummaryData(
    activity: AlertReceiverActivity,
    item: AlertItemSummary,
) {
    // launch returns at once, so the caller does not wait for any view update.
    activity.lifecycleScope.launch {
        // Repeat when the lifecycle is STARTED, cancel when STOPPED
        activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
            observeAlertState(activity, item)
        }
    }
}
