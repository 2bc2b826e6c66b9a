/*
 * Runs one of four click actions chosen by an integer area code, casting the untyped parent to the
 * host that code implies.
 */
package alertui

import android.view.View
import app.alert3.AlertType
import fr.sytabex.app_elles.ui.alert.receiver.AlertQualificationDialogFragment
import fr.sytabex.app_elles.ui.alert.receiver.AlertReceiverActivity
import app.alert2.AlertTransmitterFragment
import fr.sytabex.appelles.wristband.ui.WristbandBondingActivity
import fr.sytabex.settings.ui.licenses.LicensesActivity

class ActionClickListener(
  private val requiredArea: Int,
  private val parent: Any?,
) : View.OnClickListener {

    override fun onClick(view: View?) {
        // The parent must be the type named in the matching branch, or the cast throws
        // ClassCastException; any code other than 0, 1 or 2 falls to the licenses screen.
        when (requiredArea) {
            0 -> with (parent as AlertReceiverActivity) { AlertQualificationDialogFragment().show(supportFragmentManager, "AlertQualificationDialogFragment") }
            1 -> with (parent as AlertTransmitterFragment) { updateAlertType(AlertType.ERROR) }
            2 -> with (parent as WristbandBondingActivity) { onBackPressed() }
            else -> with (parent as LicensesActivity) { onBackPressed() }
        }
    }
}
