/*
 * Calls seekTo on the alert service with the loaded alert's id, if any, and then finishes the
 * receiver activity in every case.
 */
package alertui

import android.content.DialogInterface
import fr.sytabex.app_elles.ui.alert.receiver.AlertReceiverActivity

class DismissClickListener(
  private val activity: AlertReceiverActivity,
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        val viewModel = activity.viewModel
        viewModel.alertState.value?.let { summary -> viewModel.alertService.seekTo(summary.alertId) }
        activity.finish()
    }
}
