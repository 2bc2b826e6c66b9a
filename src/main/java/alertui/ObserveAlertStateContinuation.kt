package alertui

import fr.sytabex.app_elles.ui.alert.receiver.AlertReceiverActivity
import app.resources.bookmarks.AlertItemSummary
import kotlinx.coroutines.withContext

// Updates the summary views on the activity's main dispatcher
internal suspend fun observeAlertState(
    activity: AlertReceiverActivity,
    item: AlertItemSummary,
) {
    // Android views must only be changed on the main thread, which this dispatcher provides.
    withContext(activity.coroutinesDispatcherProvider.mainDispatcher) {
        updateSummaryView(activity, item)
    }
}
