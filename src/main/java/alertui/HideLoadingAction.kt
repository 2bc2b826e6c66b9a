/*
 * Success callback for the alert download: hides the sync dialog, records an analytics event and
 * shows a long toast confirming the request.
 */
package alertui

import android.widget.Toast
import app.sync.ui.BaseActivity.Companion.showSynchronisationDialog
import fr.sytabex.app_elles.R
import fr.sytabex.app_elles.ui.alert.receiver.AlertReceiverActivity

class HideLoadingAction(private val activity: AlertReceiverActivity) : () -> Unit {

    override fun invoke() {
        activity.showSynchronisationDialog(false)

        activity.analyticsService.trackAlertDataEmailRequested()
        Toast.makeText(activity, R.string.download_perturbation_success, Toast.LENGTH_LONG).show()
    }
}
