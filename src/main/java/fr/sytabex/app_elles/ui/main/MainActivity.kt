/*
 * Runs the main screen: it hosts the main fragment, gets one location fix, runs the VeldaLia SDK
 * activation use case, and opens the alert transmitter screen whenever an alert is active. Each
 * onResume checks the required permissions. Only when all are granted does it run activation,
 * register the alert listener, check for an active alert and, until a fix arrives, request
 * location updates. Updates stop on pause and after the first result, which sets hasLocation. The
 * listener is registered on resume and removed on stop.
 */
package fr.sytabex.app_elles.ui.main

import analytics.AnalyticsScreen
import analytics.AnalyticsService
import usecases.ActivateVeldaLiaSdkUseCase
import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.veldalia.warymexternlib.AlertState
import fr.sytabex.app_elles.R
import fr.sytabex.app_elles.core.android.AppEllesApplication
import fr.sytabex.app_elles.ui.alert.transmitter.AlertTransmitterActivity
import app.sync.ui.BaseActivity
import mainscreen.MainFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import coroutines.CoroutineDispatcherProvider
import components.DaggerMainComponent
import alerts.AlertService
import modules.ApplicationModule
import modules.MainActivityModule
import listeners.AlertListener
import permissions.PermissionsHelper
import session.UserSession
import javax.inject.Inject

class MainActivity : BaseActivity() {
    companion object {
        /**
         * Clearing the task makes this the root screen, so back leaves the app.
         */
        fun start(context: Context) = context.startActivity(
            Intent(context, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            })
    }

    @Inject lateinit var activateVeldaLiaSdkUseCase: ActivateVeldaLiaSdkUseCase
    @Inject lateinit var configProvider: UserSession
    @Inject lateinit var analyticsService: AnalyticsService
    @Inject lateinit var alertService: AlertService
    @Inject lateinit var coroutinesDispatcherProvider: CoroutineDispatcherProvider
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    /**
     * Set after the first non-null location result and never reset, so later resumes no longer
     * request updates.
     */
    private var hasLocation: Boolean = false

    /**
     * A null result is ignored and updates keep running; the first real result reruns activation,
     * marks the location as known and unsubscribes, giving a one-shot fix.
     */
    private var locationCallback: LocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult?) {
            locationResult ?: return
            activateVeldaLiaIfNeeded()
            hasLocation = true
            removeLocationUpdates()
        }
    }

    private val alertListener = object: AlertListener {
        override fun onAlertStateChanged(alertId: Long, alertState: AlertState) {
            // Any state change just rechecks whether an alert is active, without looking at the
            // new state itself.
            super.onAlertStateChanged(alertId, alertState)
            openAlertTransmitterIfActive()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DaggerMainComponent.builder()
            .application(AppEllesApplication.appComponent(this))
            .applicationModule(ApplicationModule(applicationContext as AppEllesApplication))
            .mainActivityModule(MainActivityModule(this))
            .build()
            .inject(this)
        setContentView(R.layout.activity_main)
        val fragment = MainFragment.newInstance()
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.main_fragment_content, fragment)
        // Runs on every creation, including after recreation, placing a new MainFragment in the
        // container each time.
        transaction.commit()

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        // Requested here once the location permission is granted, and again from onResume until a
        // fix arrives. onPause removes the updates, so the onResume path restarts them.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            requestLocationUpdates()
        }
    }

    override fun onPause() {
        super.onPause()
        // Updates stop whenever the screen leaves the foreground; startAlertServices restarts them
        // on the next resume while hasLocation is still false.
        removeLocationUpdates()
    }

    override fun onResume() {
        super.onResume()
        analyticsService.trackScreen(javaClass.simpleName, AnalyticsScreen.Main)

        // False means a settings dialog or permission request is showing; services start on a
        // later resume once everything is granted.
        if (checkPermissions()) {
            startAlertServices()
        }
    }

    private fun startAlertServices() {
        // Activation runs here on each resume and again on the first location fix, so the use case
        // can execute several times.
        activateVeldaLiaIfNeeded()

        alertService.registerListener(alertListener)

        openAlertTransmitterIfActive()

        if(!hasLocation) {
            requestLocationUpdates()
        }
    }

    override fun onStop() {
        super.onStop()
        // Pairs with the registration in startAlertServices, which runs on every resume.
        alertService.unregisterListener(alertListener)
    }

    private fun activateVeldaLiaIfNeeded() {
        // Each call creates a fresh scope on the provided dispatcher; nothing here keeps or
        // cancels it, so the work is not tied to the activity's lifecycle.
        CoroutineScope(coroutinesDispatcherProvider.dispatcher).launch {
            activateVeldaLiaSdkUseCase.execute()
        }
    }

    /**
     * Returns true only if every permission in PermissionsHelper.permissionsRequired is granted. A
     * missing permission that needs a rationale is queued for a request. One that does not need a
     * rationale shows the settings dialog and returns false at once, skipping the rest. For
     * example, if the first missing permission has a rationale and the second has none, the dialog
     * wins and nothing is requested.
     */
    private fun checkPermissions() : Boolean {
        val permissionsToBeRequested = mutableListOf<String>()

        PermissionsHelper.permissionsRequired.forEach { permission ->
            val isPermissionGranted = ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED
            if(!isPermissionGranted) {
                if(ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    permissionsToBeRequested.add(permission)
                } else {
                    showMissingPermissionsDialog()
                    return false
                }
            }
        }
        if(permissionsToBeRequested.isNotEmpty()) {
            // The result is picked up when onResume runs again after the system dialog closes;
            // request code 1000 is not handled elsewhere in this class.
            ActivityCompat.requestPermissions(this, permissionsToBeRequested.toTypedArray(), 1000)
            return false
        }
        return true
    }

    private fun showMissingPermissionsDialog() {
        // Not cancelable, so OK is the only way out, and it opens this app's system settings page
        // where permissions can be granted by hand.
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.missing_permissions_title)
            .setMessage(R.string.missing_permissions_message)
            .setCancelable(false)
            .setPositiveButton(R.string.btn_ok) { dialog, _ ->
                Intent().apply {
                    action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    val uri = Uri.fromParts("package", packageName, null)
                    data = uri
                    startActivity(this)
                }
                dialog.dismiss()
            }
            .create()
            .show()
    }

    /**
     * Callers reach this after a fine-location check in onCreate or after checkPermissions
     * succeeds in onResume.
     */
    @SuppressLint("MissingPermission")
    private fun requestLocationUpdates() {
        // Asks for high-accuracy updates every 10 s and at most every 5 s; the settings check
        // below must pass before updates actually start.
        val locationRequest = LocationRequest.create()?.apply {
            interval = 10000 // 10 seconds
            fastestInterval = 5000 // 5 seconds
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        }

        locationRequest?.let { locationRequest ->
            val builder = LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest)

            val client = LocationServices.getSettingsClient(this)
            val task = client.checkLocationSettings(builder.build())

            task.addOnSuccessListener {
                // A null Looper makes the callback run on the calling thread's looper.
                fusedLocationClient.requestLocationUpdates(
                    locationRequest,
                    locationCallback,
                    null)
            }

            task.addOnFailureListener { exception ->
                if (exception is ResolvableApiException) {
                    try {
                        exception.startResolutionForResult(
                            this,
                            1001
                        )
                    } catch (sendEx: IntentSender.SendIntentException) {
                        // Ignore the error.
                    }
                }
            }
        }
    }

    private fun removeLocationUpdates() {
        fusedLocationClient.removeLocationUpdates(locationCallback)
    }

    private fun openAlertTransmitterIfActive() {
        // Checked on every resume and every alert state change, so the transmitter screen can be
        // started repeatedly while an alert stays active.
        if (alertService.isAlertActive) {
            AlertTransmitterActivity.start(this)
        }
    }
}
