/*
 * On click, resets bluetooth_permission_requested to false in default shared preferences, then
 * opens the app settings through the fragment.
 */
package wristband.scanner.ui

import android.preference.PreferenceManager
import android.view.View

class ClearBluetoothPermissionListener(val fragment: WristbandScannerFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        PreferenceManager.getDefaultSharedPreferences(fragment.requireContext()).edit()
                .putBoolean("bluetooth_permission_requested", false)
                .apply()

        fragment.openAppSettings()
    }
}
