/*
 * Answers, for each runtime permission the app uses, whether it is granted, whether it is
 * recommended and whether the user was already asked, and checks that device location settings
 * meet the Play Services high-accuracy plus BLE request. Every grant check goes through
 * isPermissionsGranted, and permissions that only exist from a given API level report granted on
 * older devices. The location settings check is asynchronous: its result updates the shared
 * playServicesLocationEnabled flag, and a change of that flag calls
 * healthHandler.checkPermissions(). checkPlayServicesLocationEnabled can launch the system
 * resolution dialog itself, while verifyIsPlayServicesLocationEnabled hands the outcome to a
 * callback.
 */
package com.veldalia.utils

import android.Manifest
import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.content.ContextCompat

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.tasks.Task
import com.veldalia.health.HealthHandler
import com.veldalia.securityrulemgr.SecurityRulesHandler
import com.veldalia.settings.AppConfiguration
import com.veldalia.settings.VeldaLiaSettingsProxy

/**
 * Permission checks and persisted "asked" flags; the flags are read and written through
 * VeldaLiaSettingsProxy.
 */
object PermissionUtils {
    /**
     * Only isSendSmsPermissionRecommended uses this shared instance; the other recommendation
     * checks construct a new SecurityRulesHandler on each call.
     */
    private val securityRulesHandler = SecurityRulesHandler()

    /* play services location */
    @JvmStatic
    var playServicesLocationEnabled = true

    /**
     * Notified through checkPermissions only when updatePlayServicesLocationEnabled sees the
     * cached flag change value.
     */
    private val healthHandler = HealthHandler()


    /**
     * Returns at once; the outcome is handled later in onPlayServicesCheckResult from the Task
     * listener. With the default showResolveDialog = false only the flag is updated and no UI
     * appears, and the default requestCode 0 is what reaches onActivityResult if a dialog is
     * shown.
     */
    @JvmStatic
    fun checkPlayServicesLocationEnabled(
        activity: Activity,
        showResolveDialog: Boolean = false,
        requestCode: Int = 0
    ) {
        // Asks for high-accuracy location with BLE needed; when the device settings fall short,
        // the settings client fails with RESOLUTION_REQUIRED.
        val locationSettingsRequest = LocationSettingsRequest.Builder()
            .addLocationRequest(
                LocationRequest.create().apply {
                    priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                }
            )
            .setNeedBle(true)
            .build()

        LocationServices.getSettingsClient(activity)
            .checkLocationSettings(locationSettingsRequest)
            .addOnCompleteListener { task ->
                onPlayServicesCheckResult(showResolveDialog, activity, requestCode, task)
            }
    }

    private fun onPlayServicesCheckResult(
        showResolveDialog: Boolean,
        activity: Activity,
        requestCode: Int,
        task: Task<LocationSettingsResponse>
    ) {
        try {
            // getResult rethrows an ApiException failure so it reaches the catch below; returning
            // normally means the settings already satisfy the request.
            task.getResult(ApiException::class.java)  // Check for exception status code from api task
            updatePlayServicesLocationEnabled(true)
        } catch (exception: ApiException) {
            // Only RESOLUTION_REQUIRED sets the flag to false; any other status code is logged and
            // leaves playServicesLocationEnabled at its previous value.
            when (exception.statusCode) {
                LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> {
                    updatePlayServicesLocationEnabled(false)
                    if (showResolveDialog) {
                        try {
                            // Cast to a resolvable exception and start its resolution to get result in onActivityResult
                            val resolvable = exception as ResolvableApiException
                            // The resolution can be null, in which case nothing is shown and the
                            // flag stays false.
                            val returnIntent: PendingIntent? = resolvable.resolution

                            if (returnIntent != null) {
                                Preconditions.checkNotNull(returnIntent)
                                // The user's choice comes back to the activity's onActivityResult
                                // under requestCode; the null fill-in intent and the three zeros
                                // leave the intent flags unchanged.
                                activity.startIntentSenderForResult(
                                    returnIntent.intentSender,
                                    requestCode, null, 0, 0, 0
                                )
                            }
                        } catch (ex: Exception) {
                            // A failed cast or a failure to send the intent is only logged; the
                            // flag already set to false is kept.
                            VeldaLiaLog.e("checkPlayServicesLocationEnabled - Error while showing play services dialog")
                        }
                    }
                }
                else -> {
                    VeldaLiaLog.e("checkPlayServicesLocationEnabled - Error, exception status code is not RESOLUTION_REQUIRED")
                }
            }
        }
    }

    /**
     * Background location is a separate runtime permission from API 29 (Q): on API 30 this returns
     * [ACCESS_FINE_LOCATION, ACCESS_BACKGROUND_LOCATION], on API 28 only [ACCESS_FINE_LOCATION].
     */
    @JvmStatic
    fun getLocationPermissions(): Array<String> {
        val permissions =
            arrayListOf<String>(Manifest.permission.ACCESS_FINE_LOCATION)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissions.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        }
        return permissions.toTypedArray()
    }

    @JvmStatic
    fun isBackgroundLocationPermissionGranted(context: Context): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            isPermissionsGranted(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        } else {
            //if OS version is lower, background permission is granted by default
            true
        }


    @JvmStatic
    fun isBatteryOptimizationPermissionAsked(): Boolean =
        VeldaLiaSettingsProxy.isBatteryOptimizationPermissionAsked()


    /* bluetooth permission */

    @JvmStatic
    fun isBluetoothPermissionAsked(): Boolean =
        VeldaLiaSettingsProxy.isBluetoothPermissionAsked()


    /**
     * From API 31 (S) scanning and connecting are separate runtime permissions, and both must be
     * granted for true.
     */
    @JvmStatic
    fun isBluetoothPermissionGranted(context: Context): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val permissions = arrayListOf<String>(
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT
            )
            isPermissionsGranted(context, *permissions.toTypedArray())
        } else {
            //if OS version is lower, permission is granted by default
            true
        }

    /**
     * Is the beacon filter is enabled
     */
    @JvmStatic
    fun isBluetoothPermissionRecommended(): Boolean =
        SecurityRulesHandler().getCurrentAlertRule()?.beaconFilterActivationMode != null


    /* camera permission */
    @JvmStatic
    fun isCameraPermissionGranted(context: Context): Boolean =
        isPermissionsGranted(context, Manifest.permission.CAMERA)

    /* location permission */

    @JvmStatic
    fun isFineLocationPermissionGranted(context: Context): Boolean =
        isPermissionsGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)

    @JvmStatic
    fun isLocationPermissionAsked(): Boolean =
        VeldaLiaSettingsProxy.isLocationPermissionAsked()

    /**
     * On API 29+ this also needs background location, so a user who granted only foreground
     * location gets false.
     */
    @JvmStatic
    fun isLocationPermissionGranted(context: Context): Boolean =
        isPermissionsGranted(context, *getLocationPermissions())


    @JvmStatic
    fun isLocationPermissionRecommended(): Boolean = AppConfiguration.isLocationPermissionRecommended()

    /* Notification permission */
    @JvmStatic
    fun isNotificationPermissionAsked(): Boolean =
        VeldaLiaSettingsProxy.isNotificationPermissionAsked()

    /**
     * POST_NOTIFICATIONS became a runtime permission in API 33, so earlier versions report
     * granted.
     */
    @JvmStatic
    fun isNotificationPermissionGranted(context: Context): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            isPermissionsGranted(context, Manifest.permission.POST_NOTIFICATIONS)
        } else {
            //if OS version is lower, permission is granted by default
            true
        }

    /**
     * A notification is always recommended if OS Version >= API 33
     */
    @JvmStatic
    fun isNotificationPermissionRecommended(): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU


    /* generic method */
    private fun isPermissionsGranted(context: Context, vararg permissions: String): Boolean {
        // Stops at the first permission that is not granted; an empty vararg returns true.
        permissions.forEach { permission ->
            if (ContextCompat.checkSelfPermission(
                    context,
                    permission
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return false
            }
        }
        return true
    }

    /* Phone permission */

    @JvmStatic
    fun isPhonePermissionAsked(): Boolean =
        VeldaLiaSettingsProxy.isPhonePermissionAsked()

    @JvmStatic
    fun isPhonePermissionGranted(context: Context): Boolean =
        isPermissionsGranted(context, Manifest.permission.READ_PHONE_STATE)

    /**
     * True only when the app configuration recommends it and at least one alert rule exists.
     */
    @JvmStatic
    fun isPhonePermissionRecommended(): Boolean =
        AppConfiguration.isPhonePermissionRecommended() && SecurityRulesHandler().hasAlertRules()

    /* Play services location permission */

    @JvmStatic
    fun isPlayServicesPermissionAsked(): Boolean =
        VeldaLiaSettingsProxy.isPlayServicesLocationPermissionAsked()

    /* Record audio permission */
    @JvmStatic
    fun isRecordAudioPermissionAsked(): Boolean =
        VeldaLiaSettingsProxy.isRecordAudioPermissionAsked()

    @JvmStatic
    fun isRecordAudioPermissionGranted(context: Context): Boolean =
        isPermissionsGranted(context, Manifest.permission.RECORD_AUDIO)

    /**
     * Record audio permission is recommended if alert rules exist
     */
    @JvmStatic
    fun isRecordAudioPermissionRecommended(): Boolean =
        SecurityRulesHandler().hasAlertRules()


    /* SMS permission */

    @JvmStatic
    fun isSMSPermissionAsked(): Boolean =
        VeldaLiaSettingsProxy.isSMSPermissionAsked()

    @JvmStatic
    fun isSendSmsPermissionGranted(context: Context): Boolean =
        isPermissionsGranted(context, Manifest.permission.SEND_SMS)

    /**
     * SMS Permission is recommended depending on backup SMS options
     */
    @JvmStatic
    fun isSendSmsPermissionRecommended(): Boolean =
        securityRulesHandler.backUpSMSMandatory() || securityRulesHandler.backupSMSEnabled()


    /**
     * Clears only the location and record-audio asked flags, so only those two prompts count as
     * not yet asked; the other flags keep their values.
     */
    @JvmStatic
    fun resetPermissionDeniedByUser() {
        VeldaLiaSettingsProxy.setLocationPermissionAsked(false)
        VeldaLiaSettingsProxy.setRecordAudioPermissionAsked(false)
    }

    @JvmStatic
    fun setBatteryOptimizationAsked(wasBatteryOptimizationAsked: Boolean) {
        VeldaLiaSettingsProxy.setBatteryOptimizationPermissionAsked(wasBatteryOptimizationAsked)
    }

    @JvmStatic
    fun setBluetoothPermissionAsked(wasBluetoothPermissionAsked: Boolean) {
        VeldaLiaSettingsProxy.setBluetoothPermissionAsked(wasBluetoothPermissionAsked)
    }


    @JvmStatic
    fun setLocationPermissionAsked(wasLocationPermissionAsked: Boolean) {
        VeldaLiaSettingsProxy.setLocationPermissionAsked(wasLocationPermissionAsked)
    }

    @JvmStatic
    fun setNotificationPermissionAsked(wasNotificationPermissionAsked: Boolean) {
        VeldaLiaSettingsProxy.setNotificationPermissionAsked(wasNotificationPermissionAsked)
    }

    @JvmStatic
    fun setPhonePermissionAsked(wasPhonePermissionAsked: Boolean) {
        VeldaLiaSettingsProxy.setPhonePermissionAsked(wasPhonePermissionAsked)
    }


    @JvmStatic
    fun setPlayServicesPermissionAsked(wasPlayServicesPermissionAsked: Boolean) {
        VeldaLiaSettingsProxy.setPlayServicesLocationPermissionAsked(wasPlayServicesPermissionAsked)
    }


    @JvmStatic
    fun setRecordAudioPermissionAsked(wasRecordAudioPermissionAsked: Boolean) {
        VeldaLiaSettingsProxy.setRecordAudioPermissionAsked(wasRecordAudioPermissionAsked)
    }

    @JvmStatic
    fun setSMSPermissionAsked(wasSMSPermissionAsked: Boolean) {
        VeldaLiaSettingsProxy.setSMSPermissionAsked(wasSMSPermissionAsked)
    }

    /**
     * Acts only on a real change: the flag starts true, so a first successful check triggers
     * nothing, while the first RESOLUTION_REQUIRED result flips it and calls checkPermissions.
     */
    private fun updatePlayServicesLocationEnabled(newValue: Boolean) {
        if (playServicesLocationEnabled != newValue) {
            playServicesLocationEnabled = newValue
            healthHandler.checkPermissions()
        }
    }

    /**
     * Uses the same settings request as checkPlayServicesLocationEnabled but never shows UI. The
     * callback gets (true, null) on success and (false, resolvable) when the user can fix the
     * settings, so the caller can start the resolution itself.
     */
    fun verifyIsPlayServicesLocationEnabled(
        activity: Activity,
        isEnabled: (isLocationSettingsEnabled: Boolean, resolvable: ResolvableApiException?) -> Unit
    ) {
        val locationSettingsRequest = LocationSettingsRequest.Builder()
            .addLocationRequest(
                LocationRequest.create().apply {
                    priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                }
            )
            .setNeedBle(true)
            .build()

        LocationServices.getSettingsClient(activity)
            .checkLocationSettings(locationSettingsRequest)
            .addOnCompleteListener { task ->
                try {
                    task.getResult(ApiException::class.java)  // Check for exception status code from api task
                    updatePlayServicesLocationEnabled(true)

                    isEnabled.invoke(true, null)
                } catch (exception: ApiException) {
                    when (exception.statusCode) {
                        LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> {
                            updatePlayServicesLocationEnabled(false)

                            // Cast to a resolvable exception and hand it to the caller
                            val resolvableException = exception as? ResolvableApiException

                            resolvableException?.let {
                                isEnabled.invoke(false, it)
                            } ?: VeldaLiaLog.e("$exception cannot be cast to ResolvableApiException", exception)
                        }
                        else -> {
                            VeldaLiaLog.e("checkPlayServicesLocationEnabled - Error, exception status code is not RESOLUTION_REQUIRED")
                            // Other status codes report false with no resolvable and leave the
                            // flag unchanged.
                            isEnabled.invoke(false, null)
                        }
                    }
                }
            }
    }

}
