package app.permission

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.preference.PreferenceManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat

/** The Bluetooth runtime permissions, asked for from Android 12 (API 31) on. */
object BluetoothPermissions {
    fun isRuntimeCheckRequired(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S

    fun hasScanPermission(context: Context): Boolean =
        !isRuntimeCheckRequired() || granted(context, Manifest.permission.BLUETOOTH_SCAN)

    fun hasConnectPermission(context: Context): Boolean =
        !isRuntimeCheckRequired() || granted(context, Manifest.permission.BLUETOOTH_CONNECT)

    /** Refused for good: asked before (the flag the grant buttons set) and Android no longer shows the request. */
    fun shouldShowBluetoothRationale(activity: Activity): Boolean =
        refused(activity, "bluetooth_permission_requested", Manifest.permission.BLUETOOTH_SCAN)

    fun shouldShowLocationRationale(activity: Activity): Boolean =
        refused(activity, "permission_requested", Manifest.permission.ACCESS_FINE_LOCATION)

    /** Before Android 12, a Bluetooth scan finds nothing while location services are off. */
    fun locationEnabledRequired(context: Context): Boolean = !isRuntimeCheckRequired()

    fun locationEnabled(context: Context): Boolean =
        (context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager)
            ?.let { LocationManagerCompat.isLocationEnabled(it) } == true

    /** The device has a Bluetooth adapter. */
    fun isSupported(context: Context): Boolean =
        (context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter != null

    private fun refused(activity: Activity, flag: String, permission: String) =
        PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(flag, false) &&
            !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)

    private fun granted(context: Context, permission: String) =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
}
