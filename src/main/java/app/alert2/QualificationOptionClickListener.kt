/*
 * Click handler: type 0 reports an URGENCY qualification from the alert-ended dialog, and any
 * other value asks the system to turn Bluetooth on for the wristband scanner, only when it is off.
 */
package app.alert2

import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import app.alert3.AlertType
import utils.isBluetoothEnabled
import wristband.scanner.ui.WristbandScannerFragment

class QualificationOptionClickListener(private val owner: Fragment, private val type: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (type) {
            0 -> {
                (owner as AlertEndedQualificationDialogFragment).onOptionSelected(AlertType.URGENCY)
            }
            else -> {
                val fragment = owner as WristbandScannerFragment
                if (!fragment.requireActivity().isBluetoothEnabled()) {
                    // The request is started by its action string; nothing here waits for or reads
                    // the user's answer.
                    fragment.startActivity(Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"))
                }
            }
        }

    }
}
