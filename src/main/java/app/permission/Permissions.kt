/*
 * Picks the permissions to request for the running Android version and checks whether individual
 * permissions are granted. requiredPermissions tests SDK_INT from newest to oldest and returns one
 * of four fixed lists. Each check function compares ContextCompat.checkSelfPermission against
 * PERMISSION_GRANTED. Where a permission does not exist on older releases, the check counts it as
 * granted. The lists are built once when the object is first touched and are shared read-only by
 * every caller; hasAlertPermissions simply ANDs the location and microphone checks.
 */
package app.permission

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat

/**
 * Holds no mutable state, so any of its functions may be called from any context and in any order.
 */
object Permissions {

    /**
     * Returns the permissions to request on the running Android version.
     */
    fun requiredPermissions(): List<String> {
        // Branches are tried top to bottom, so the newest versions must come first: SDK_INT 34
        // enters the first branch and the inner check returns PERMISSIONS_API_34, while SDK_INT 31
        // fails the TIRAMISU (33) test, passes the Q (29) test and returns PERMISSIONS_API_29.
        return when {
            // Android 14 is split out inside this branch because only it needs the
            // FOREGROUND_SERVICE_* type permissions.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> {
                // Android 13+
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    // Android 14+
                    PERMISSIONS_API_34
                } else {
                    // Reached only on API 33, which adds POST_NOTIFICATIONS but none of the
                    // foreground service type permissions.
                    PERMISSIONS_API_33
                }
            }
            // Covers API 29 through 32, which can ask for ACCESS_BACKGROUND_LOCATION but have no
            // POST_NOTIFICATIONS.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> {
                // Android 10+
                PERMISSIONS_API_29
            }
            else -> {
                // Every release below 29, including 28, ends here and gets neither
                // ACCESS_BACKGROUND_LOCATION nor FOREGROUND_SERVICE.
                PERMISSIONS_LEGACY
            }
        }
    }

    /**
     * Permissions requested on Android 14 and above.
     */
    @SuppressLint("InlinedApi")
    private val PERMISSIONS_API_34 = listOf(
        Manifest.permission.ACCESS_BACKGROUND_LOCATION,
        Manifest.permission.POST_NOTIFICATIONS,
        Manifest.permission.MODIFY_AUDIO_SETTINGS,
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.BROADCAST_STICKY,
        Manifest.permission.DISABLE_KEYGUARD,
        Manifest.permission.INTERNET,
        Manifest.permission.RECEIVE_BOOT_COMPLETED,
        Manifest.permission.VIBRATE,
        Manifest.permission.WAKE_LOCK,
        Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_NETWORK_STATE,
        Manifest.permission.FOREGROUND_SERVICE,
        Manifest.permission.FOREGROUND_SERVICE_MICROPHONE,
        Manifest.permission.FOREGROUND_SERVICE_CONNECTED_DEVICE,
        Manifest.permission.FOREGROUND_SERVICE_LOCATION,
        Manifest.permission.FOREGROUND_SERVICE_MICROPHONE,
    )

    /**
     * Android 13 list: the Android 14 list minus its FOREGROUND_SERVICE_* type entries; InlinedApi
     * is suppressed because constants such as POST_NOTIFICATIONS are newer than older targets.
     */
    @SuppressLint("InlinedApi")
    private val PERMISSIONS_API_33 = listOf(
        Manifest.permission.ACCESS_BACKGROUND_LOCATION,
        Manifest.permission.POST_NOTIFICATIONS,
        Manifest.permission.MODIFY_AUDIO_SETTINGS,
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.BROADCAST_STICKY,
        Manifest.permission.DISABLE_KEYGUARD,
        Manifest.permission.INTERNET,
        Manifest.permission.RECEIVE_BOOT_COMPLETED,
        Manifest.permission.VIBRATE,
        Manifest.permission.WAKE_LOCK,
        Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_NETWORK_STATE,
        Manifest.permission.FOREGROUND_SERVICE,
    )

    /**
     * Android 10 to 12 list: the Android 13 list without POST_NOTIFICATIONS.
     */
    @SuppressLint("InlinedApi")
    private val PERMISSIONS_API_29 = listOf(
        Manifest.permission.ACCESS_BACKGROUND_LOCATION,
        Manifest.permission.MODIFY_AUDIO_SETTINGS,
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.BROADCAST_STICKY,
        Manifest.permission.DISABLE_KEYGUARD,
        Manifest.permission.INTERNET,
        Manifest.permission.RECEIVE_BOOT_COMPLETED,
        Manifest.permission.VIBRATE,
        Manifest.permission.WAKE_LOCK,
        Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_NETWORK_STATE,
        Manifest.permission.FOREGROUND_SERVICE,
    )

    /**
     * Legacy permissions for Android 9 and below.
     */
    @Suppress("DEPRECATION")
    private val PERMISSIONS_LEGACY = listOf(
        Manifest.permission.MODIFY_AUDIO_SETTINGS,
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.BROADCAST_STICKY,
        Manifest.permission.DISABLE_KEYGUARD,
        Manifest.permission.INTERNET,
        Manifest.permission.RECEIVE_BOOT_COMPLETED,
        Manifest.permission.VIBRATE,
        Manifest.permission.WAKE_LOCK,
        Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_NETWORK_STATE,
    )

    /** Returns true if the FOREGROUND_SERVICE permission is granted (always true below API 28). */
    fun hasForegroundServicePermission(context: Context): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.P ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.FOREGROUND_SERVICE) ==
                PackageManager.PERMISSION_GRANTED

    /** Returns true if any foreground location permission (COARSE or FINE) is granted. */
    fun hasLocationPermission(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED

    /** Returns true if the RECORD_AUDIO permission is granted. */
    fun hasMicrophonePermission(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) ==
            PackageManager.PERMISSION_GRANTED

    /** Returns true if an alert can be sent: location and microphone are both granted. */
    fun hasAlertPermissions(context: Context): Boolean =
        hasLocationPermission(context) && hasMicrophonePermission(context)

    /** Returns true if location may be read in the background (always true below API 29). */
    fun hasBackgroundPermissions(context: Context): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) ==
                PackageManager.PERMISSION_GRANTED
}
