/*
 * Click handler: type 0 reports a TEST qualification from the alert-ended dialog, and any other
 * value clears the permission_requested flag and opens the app settings from the wristband scanner
 * fragment.
 */
package app.alert2

import android.preference.PreferenceManager
import android.view.View
import androidx.fragment.app.Fragment
import app.alert3.AlertType
import wristband.scanner.ui.WristbandScannerFragment

class PermissionResetClickListener(private val owner: Fragment, private val type: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (type) {
            0 -> {
                (owner as AlertEndedQualificationDialogFragment).onOptionSelected(AlertType.TEST)
            }
            else -> {
                val fragment = owner as WristbandScannerFragment
                // Clearing the flag undoes what the location click handler saves after a refused
                // request.
                PreferenceManager.getDefaultSharedPreferences(fragment.requireContext()).edit()
                    .putBoolean("permission_requested", false).apply()
                fragment.openAppSettings()
            }
        }
    }
}
