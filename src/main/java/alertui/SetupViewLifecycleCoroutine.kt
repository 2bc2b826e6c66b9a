/*
 * While the activity is STARTED, shows the ongoing-alert layout only when the alert is ongoing and
 * loading is false. Visibility is worked out again only when loading emits.
 */
package alertui

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import fr.sytabex.app_elles.ui.alert.receiver.AlertReceiverActivity
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.withContext

// region UI Lifecycle Setup Tasks
class SetupViewLifecycleCoroutine(private val activity: AlertReceiverActivity) {
    suspend fun setup() {
        activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
            activity.viewModel.loading.collectLatest { loading ->
                withContext(activity.coroutinesDispatcherProvider.mainDispatcher) {
                    // Hide view while loading.
                    activity.binding.ongoingAlertLayout.root.visibility =
                        if (activity.viewModel.alertState.value?.isOngoing == true && !loading) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }
                }
            }
        }
    }
}
