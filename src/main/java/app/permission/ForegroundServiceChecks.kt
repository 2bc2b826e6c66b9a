package app.permission

import android.Manifest
import android.app.Service
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner

object ForegroundServiceChecks {

    /**
     * Returns true if it is safe to declare LOCATION as a foreground service type right now.
     * Checks location permission, the FOREGROUND_SERVICE_LOCATION permission (API 34+),
     * and the base FOREGROUND_SERVICE permission (API 28+).
     */
    fun isLocationForegroundAllowed(service: Service): Boolean {
        // Below API 29 this is always false, even when every permission is granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return false
        if (!Permissions.hasLocationPermission(service)) return false

        // FOREGROUND_SERVICE_LOCATION exists only from API 34, so older versions count it as
        // granted.
        val locationFgPermissionOk = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ContextCompat.checkSelfPermission(
                service,
                Manifest.permission.FOREGROUND_SERVICE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        } else {
            true
        }

        // Below API 28 the base foreground service check always passes.
        return locationFgPermissionOk && Permissions.hasForegroundServicePermission(service)
    }

    /**
     * Returns true if it is safe to declare MICROPHONE as a foreground service type right now.
     * Checks that the microphone permission is granted, the app process is in RESUMED state,
     * the FOREGROUND_SERVICE_MICROPHONE permission (API 34+), and the base FOREGROUND_SERVICE
     * permission (API 28+).
     */
    fun isMicrophoneForegroundAllowed(service: Service): Boolean {
        // Below API 30 the microphone type is never allowed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return false
        if (!Permissions.hasMicrophonePermission(service)) return false

        // Process-wide state: this passes only while some activity of the app is resumed, whatever
        // the service itself is doing.
        val isResumed = ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
        if (!isResumed) return false

        // FOREGROUND_SERVICE_MICROPHONE exists only from API 34; earlier versions count it as
        // granted.
        val micFgPermissionOk = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ContextCompat.checkSelfPermission(
                service,
                Manifest.permission.FOREGROUND_SERVICE_MICROPHONE
            ) == PackageManager.PERMISSION_GRANTED
        } else {
            true
        }

        return micFgPermissionOk && Permissions.hasForegroundServicePermission(service)
    }
}
