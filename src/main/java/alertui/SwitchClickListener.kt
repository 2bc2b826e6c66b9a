/*
 * Handles a click by area code: 0 on the receiver activity hands the current location to the
 * settings store and logs an analytics event; any other code sets the transmitter's alert type to
 * test.
 */
package alertui

import android.view.View
import app.alert3.AlertType
import app.navigation2.Destination
import fr.sytabex.app_elles.ui.alert.receiver.AlertReceiverActivity
import app.alert2.AlertTransmitterFragment

class SwitchClickListener(
  private val requiredArea: Int,
  private val parent: Any?,
) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (requiredArea) {
            0 -> with (parent as AlertReceiverActivity) {
                val label = pendingType
                // Needs a non-empty pending type and a known location; otherwise the click does
                // nothing.
                if (label != null && label.isNotEmpty()) {
                    viewModel.location.value?.let {
                        settingsStore.handleLocation(it)
                        analyticsService.trackEmergencyDeafServicesSmsSent(Destination.ALERT_RECEIVER)
                    }
                }
            }
            else -> with (parent as AlertTransmitterFragment) { updateAlertType(AlertType.TEST) }
        }
    }
}
