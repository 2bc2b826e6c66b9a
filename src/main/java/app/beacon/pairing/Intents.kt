/*
 * A fixed, ordered list of intents for battery-saving exemption screens: device-specific
 * activities first, then the platform's battery-optimization settings.
 */
package app.beacon.pairing

import android.content.ComponentName
import android.content.Intent
import android.provider.Settings

/** Screens where a user exempts the app from battery saving, tried after the system's own request. */
object Intents {
    /**
     * An explicit component intent opens only if that package and activity exist on the device;
     * starting it otherwise throws ActivityNotFoundException.
     */
    private fun screen(packageName: String, className: String) =
        Intent().setComponent(ComponentName(packageName, className))

    /**
     * The generic platform settings action comes last, after all the device-specific screens.
     */
    val POWERSAVE_INTENTS: List<Intent> = listOf(
        screen("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
        screen("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"),
        screen("com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity"),
        screen("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
        screen("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"),
        Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS),
    )
}
