/*
 * Gathers the device checks the wristband scanner needs: a holder for the application context,
 * which prepare must fill before context is read, and Context and Activity extensions that report
 * whether the Bluetooth scan, Bluetooth connect and fine location permissions are granted, whether
 * Bluetooth and location services are on, and whether a location rationale should be shown. Each
 * check reads the live system state on each call and keeps nothing between calls.
 */
package utils

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat

/** Holds the application context for the wristband scanner's checks. */
object ContextUtils {
    /**
     * Reading this before prepare throws UninitializedPropertyAccessException, and only prepare
     * can set it.
     */
    lateinit var context: Context
        private set

    fun prepare(context: Context) {
        // The application context is kept rather than the one passed, so an activity handed in is
        // not held by this object.
        this.context = context.applicationContext
    }
}

/** Android 12 (S) and later ask for the Bluetooth scan/connect permissions instead of location. */
fun isAndroidSOrLater(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S

fun Context.hasBluetoothScanPermission(): Boolean =
    ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED

fun Context.hasBluetoothConnectPermission(): Boolean =
    ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED

fun Context.isLocationPermissionGranted(): Boolean =
    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED

/** A device without Bluetooth counts as Bluetooth off. */
fun Context.isBluetoothEnabled(): Boolean =
    getSystemService(BluetoothManager::class.java)?.adapter?.isEnabled == true

/**
 * A missing LocationManager service gives false, as a missing Bluetooth adapter does in
 * isBluetoothEnabled.
 */
fun Context.isLocationServiceEnabled(): Boolean =
    getSystemService(LocationManager::class.java)?.let { LocationManagerCompat.isLocationEnabled(it) } == true

fun Activity.shouldShowLocationPermissionRationale(): Boolean =
    ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)
