/*
 * Shows a cancelable error alert over AlertReceiverActivity with the given message. activityFinish
 * runs whether the user taps OK or cancels, so the activity closes either way.
 */
package app.alert.dialog

import androidx.appcompat.app.AlertDialog
import fr.sytabex.app_elles.R
import fr.sytabex.app_elles.ui.alert.receiver.AlertReceiverActivity

object AlertHelper {
    fun showAlert(
        activity: AlertReceiverActivity,
        error: String,
        activityFinish: () -> Unit
    ) {
        // Theme 0 makes the builder use the alert dialog theme resolved from the activity's theme.
        AlertDialog.Builder(activity, 0)
            .setTitle(R.string.notice_wary_me_enabling_alert_title)
            .setMessage(error)
            .setCancelable(true)
            .setOnCancelListener { activityFinish() }
            .setPositiveButton(R.string.all_ok) { _, _ -> activityFinish() }
            .show()
    }
}
