/*
 * Click handler whose integer type picks the owner it serves: type 0 reports an ERROR
 * qualification from the alert-ended dialog, type 1 tells the terms dialog's listener the terms
 * were skipped, and any other value requests Bluetooth scan and connect permissions for the
 * wristband scanner. An owner of another class makes the cast throw.
 */
package app.alert2

import android.preference.PreferenceManager
import android.view.View
import androidx.fragment.app.Fragment
import app.alert3.AlertType
import fr.sytabex.app_elles.ui.welcome.TermsApprovalRequiredDialogFragment
import androidx.core.app.ActivityCompat
import wristband.scanner.ui.WristbandScannerFragment

class BluetoothPermissionClickListener(private val owner: Fragment, private val type: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (type) {
            0 -> {
                (owner as AlertEndedQualificationDialogFragment).onOptionSelected(AlertType.ERROR)
            }
            1 -> {
                val fragment = owner as TermsApprovalRequiredDialogFragment
                fragment.listener?.onTermsSkipped()
            }
            else -> {
                val fragment = owner as WristbandScannerFragment
                // The flag is saved only when the system says a rationale should be shown, that is
                // after an earlier refusal; the request below is launched either way.
                if (ActivityCompat.shouldShowRequestPermissionRationale(fragment.requireActivity(), "android.permission.BLUETOOTH_SCAN")) {
                    PreferenceManager.getDefaultSharedPreferences(fragment.requireContext()).edit()
                        .putBoolean("bluetooth_permission_requested", true).apply()
                }
                fragment.permissionsLauncher.launch(
                    arrayOf(
                        "android.permission.BLUETOOTH_SCAN",
                        "android.permission.BLUETOOTH_CONNECT"
                    )
                )
            }
        }
    }
}
