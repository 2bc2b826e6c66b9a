/*
 * On click, opens the system location source settings from the fragment, with
 * FLAG_ACTIVITY_NEW_TASK so it starts as a new task.
 */
package wristband.scanner.ui

import android.content.Intent
import android.provider.Settings
import android.view.View

class OpenLocationSettingsListener(val fragment: WristbandScannerFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        fragment.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        })
    }
}
