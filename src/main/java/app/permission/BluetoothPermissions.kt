package app.permission

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat

/** The Bluetooth runtime permissions, asked for from Android 12 (API 31) on. */
object BluetoothPermissions {
    fun isRuntimeCheckRequired(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S

    fun hasScanPermission(context: Context): Boolean =
        !isRuntimeCheckRequired() || granted(context, Manifest.permission.BLUETOOTH_SCAN)

    fun hasConnectPermission(context: Context): Boolean =
        !isRuntimeCheckRequired() || granted(context, Manifest.permission.BLUETOOTH_CONNECT)

    private fun granted(context: Context, permission: String) =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
}
