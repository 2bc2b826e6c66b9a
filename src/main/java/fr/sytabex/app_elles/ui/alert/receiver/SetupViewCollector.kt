/*
 * Keeps the activity's menu items matched to the view model's available actions while the activity
 * is at least STARTED.
 */
package fr.sytabex.app_elles.ui.alert.receiver

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.collectLatest

class SetupViewCollector(private val activity:AlertReceiverActivity){
    suspend fun observe(){
        // Suspends until the activity is destroyed, and restarts collection each time it returns
        // to STARTED.
        activity.repeatOnLifecycle(Lifecycle.State.STARTED){
            activity.viewModel.actions.collectLatest { actions ->
                AlertReceiverActivity.updateMenuItems(activity,actions)
            }
        }
    }
}
