/*
 * Click handler whose type picks its owner: type 0 reports a PREVENTION qualification from the
 * alert-ended dialog, and any other value asks the wristband scanner fragment for fine location
 * permission.
 */
package app.alert2

import android.preference.PreferenceManager
import android.view.View
import androidx.fragment.app.Fragment
import app.alert3.AlertType
import androidx.core.app.ActivityCompat
import wristband.scanner.ui.WristbandScannerFragment

class LocationPermissionClickListener(private val owner: Fragment, private val type: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (type) {
            0 -> {
                (owner as AlertEndedQualificationDialogFragment).onOptionSelected(AlertType.PREVENTION)}
            else -> {
                val fragment = owner as WristbandScannerFragment
                // A rationale is due only after an earlier refusal, so the permission_requested
                // flag is then saved as true; the request is still launched afterwards.
                if (ActivityCompat.shouldShowRequestPermissionRationale(fragment.requireActivity(), "android.permission.ACCESS_FINE_LOCATION")) {
                    PreferenceManager.getDefaultSharedPreferences(fragment.requireContext()).edit()
                        .putBoolean("permission_requested", true).apply()
                }

                fragment.permissionLauncher.launch("android.permission.ACCESS_FINE_LOCATION")
            }
        }

    }
}
