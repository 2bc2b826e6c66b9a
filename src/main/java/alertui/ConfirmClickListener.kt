/*
 * On dialog confirmation, shows the sync dialog and starts downloading the current alert, with
 * callbacks that hide it again.
 */
package alertui

import android.content.DialogInterface
import androidx.lifecycle.viewModelScope
import app.sync.ui.BaseActivity.Companion.showSynchronisationDialog
import fr.sytabex.app_elles.ui.alert.receiver.AlertReceiverActivity
import kotlinx.coroutines.launch

class ConfirmClickListener(
  private val activity: AlertReceiverActivity,
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        activity.showSynchronisationDialog(true)

        val viewModel = activity.viewModel
        // With no summary loaded, no download is launched.
        viewModel.alertState.value?.let { summary ->
            viewModel.viewModelScope.launch {
                // The download runs in the view model's scope, so it is cancelled when that view
                // model is cleared, not when the dialog closes.
                downloadAlert(viewModel, summary.alertId, ErrorHandler(activity), HideLoadingAction(activity))
            }
        }
    }
}
