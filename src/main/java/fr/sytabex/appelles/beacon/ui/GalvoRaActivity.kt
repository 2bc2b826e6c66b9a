/*
 * Drives a screen that checks location permission, Bluetooth scan permission, the Bluetooth
 * adapter and location services, then lists nearby beacons so the user can pick one.
 * checkRequirements runs on every resume and after each permission dialog result, and writes a
 * GalvoRaState into permissionState. Only when every check passes does it start the beacon monitor
 * in the foreground. The Compose UI collects permissionState and detectedBeacons and receives
 * callback objects that open system settings, request permissions or store the chosen beacon.
 * Monitoring stops in onStop and when a beacon is picked, so returning to the screen restarts it
 * through onResume.
 */
package fr.sytabex.appelles.beacon.ui

import analytics.AnalyticsEvents
import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.provider.Settings
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts.RequestPermission
import androidx.activity.viewModels
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.R
import galvora.GalvoRaBaseActivity
import galvora.GalvoRaState
import app.beacon2.BeaconServiceToggle
import colorscheme.DynamicMaterialTheme
import app.location.ui.BeaconList
import app.location.ui.DetectedBeacon
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import app.navigation2.Destination
import app.notifications2.AccessoriesNotifications
import app.permission.BluetoothPermissions
import app.beacon.BeaconStateMonitor
import app.ui.common.ToolbarFromResource

@AndroidEntryPoint
class GalvoRaActivity : GalvoRaBaseActivity() {

    @Inject
    lateinit var appEllesBeaconScanner: BeaconStateMonitor

    @Inject
    lateinit var beaconForegroundNotificationBuilder: AccessoriesNotifications

    @Inject
    lateinit var analyticsService: AnalyticsEvents

    private val viewModel by viewModels<GalvoRaViewModel>()

    /**
     * Holds LOADING until the first checkRequirements call in onResume replaces it; BeaconList
     * reads it through collectAsState.
     */
    private val permissionState = MutableStateFlow(GalvoRaState.LOADING)

    /**
     * Built on first read during composition. The Eagerly stateIn keeps collecting in
     * lifecycleScope until the activity is destroyed, and shows an empty list until the monitor
     * emits. Each monitored item is reduced to its Bluetooth address, so an emission of two
     * detections becomes two DetectedBeacon rows.
     */
    private val detectedBeacons by lazy {
        appEllesBeaconScanner.observeBeaconState().map { beacons ->
            beacons.map { DetectedBeacon(it.beacon.bluetoothAddress) }
        }.stateIn(lifecycleScope, SharingStarted.Eagerly, emptyList())
    }

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity is started. The location and scan permission requests share this one launcher
     * and its callback.
     */
    private val permissionLauncher =
        registerForActivityResult(RequestPermission(), GalvoRaCallback(this))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            DynamicMaterialTheme {
                ScreenWrapperContent()
            }
        }
    }

    /**
     * Silences lint's missing-permission check for the whole method; the adapter and foreground
     * calls are reached only after the permission branches above them pass.
     */
    @SuppressLint("MissingPermission")
    fun checkRequirements() {
        // Checks run in a fixed order and the first failing one decides the state. For example,
        // with location granted, scan granted and the adapter off, the result is
        // BLUETOOTH_DISABLED even if location services are also off.
        when {
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED -> {
                when {
                    // When isRuntimeCheckRequired is false this branch is skipped, so scan
                    // permission never blocks.
                    BluetoothPermissions.isRuntimeCheckRequired() && !BluetoothPermissions.hasScanPermission(this) -> {
                        if (BluetoothPermissions.shouldShowBluetoothRationale(this)) {
                            permissionState.value =
                                GalvoRaState.BLUETOOTH_SCAN_PERMISSION_REQUIRED_BUT_DENIED
                        } else {
                            permissionState.value =
                                GalvoRaState.BLUETOOTH_SCAN_PERMISSION_REQUIRED_CAN_REQUEST
                        }
                    }

                    // A null adapter, as on a device without Bluetooth, also fails the != true
                    // test and is reported as BLUETOOTH_DISABLED.
                    BluetoothAdapter.getDefaultAdapter()?.isEnabled != true -> {
                        permissionState.value = GalvoRaState.BLUETOOTH_DISABLED
                    }

                    BluetoothPermissions.locationEnabledRequired(this) && !BluetoothPermissions.locationEnabled(this) -> {
                        permissionState.value = GalvoRaState.LOCATION_DISABLED
                    }

                    else -> {
                        permissionState.value =
                            GalvoRaState.ALL_REQUIREMENTS_GRANTED
                        // Called each time this branch is reached, so every resume with all
                        // requirements met calls startForeground again.
                        appEllesBeaconScanner.startForeground(
                            beaconForegroundNotificationBuilder.buildNotification(this)
                        )

                    }
                }
            }

            // Reached only when fine location is not granted; the rationale answer picks between
            // the two location states.
            BluetoothPermissions.shouldShowLocationRationale(this) -> {
                permissionState.value =
                    GalvoRaState.LOCATION_PERMISSION_REQUIRED_BUT_DENIED
            }

            else -> {
                permissionState.value =
                    GalvoRaState.LOCATION_PERMISSION_REQUIRED_CAN_REQUEST
            }
        }
    }

    override fun onResume() {
        super.onResume()
        analyticsService.trackScreenView(
            "GalvoRaActivity",
            Destination.BUTTON_IDENTIFICATION
        )
        // Re-evaluates the state whenever the user returns, for instance from a settings screen
        // opened by one of the callbacks below.
        checkRequirements()
    }

    override fun onStop() {
        super.onStop()
        // Pairs with the startForeground call that checkRequirements makes during onResume.
        appEllesBeaconScanner.stopMonitoring()
    }

    /**
     * Callbacks are passed as small named classes that hold the activity; BeaconScreenContent
     * builds new instances on each recomposition.
     */
    private class FinishActivityAction(
        val activity: GalvoRaActivity,
    ) : () -> Unit {
        override fun invoke() {
            activity.finish()
        }
    }

    @Composable
    private fun ErrorScreenContent() {
        // Serves as the scaffold's top bar in every state; back finishes the activity.
        ToolbarFromResource(titleRes = R.string.beacon_error_title, onBack = FinishActivityAction(this))
    }

    private class EnableBluetoothFunction(
        private val receiver: Context,
    ) : () -> Unit {
        override fun invoke() {
            // Does nothing when isSupported returns false.
            if (BluetoothPermissions.isSupported(receiver)) {
                receiver.startActivity(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
            }
        }
    }

    private class EnableLocationFunction(
        private val receiver: Context,
    ) : () -> Unit {
        override fun invoke() {
            receiver.startActivity(
                Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).apply {
                    flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK
                }
            )
        }

    }

    private class GrantBluetoothPermissionFunction(
        val activity: GalvoRaActivity
    ) : () -> Unit {
        override fun invoke() {
            // The flag is set to true only when the system says a rationale should be shown. The
            // request is launched either way, and its result comes back through GalvoRaCallback.
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    activity,
                    Manifest.permission.BLUETOOTH_SCAN
                )
            ) {
                PreferenceManager.getDefaultSharedPreferences(activity).edit()
                    .putBoolean("bluetooth_permission_requested", true).apply()
            }
            activity.permissionLauncher.launch(Manifest.permission.BLUETOOTH_SCAN)
        }
    }

    private class OpenBluetoothSettingsFunction(
        private val activity: GalvoRaActivity,
    ) : () -> Unit {
        override fun invoke() {
            // Clears the flag, then sends the user to this app's details page in system settings,
            // where the permission can be granted by hand.
            PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean("bluetooth_permission_requested", false).apply()
            val i = Intent()
                .apply { setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS) }
                .apply { setData(Uri.fromParts("package", activity.packageName, null)) }
                .apply { setFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
            activity.startActivity(i)
        }
    }

    private class GrantLocationPermissionFunction(
        val activity: GalvoRaActivity,
    ) : () -> Unit {
        override fun invoke() {
            // Same pattern as the scan request, but with the permission_requested key and fine
            // location.
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    activity,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
            ) {
                PreferenceManager.getDefaultSharedPreferences(activity).edit()
                    .putBoolean("permission_requested", true).apply()
            }
            activity.permissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
        }
    }

    private class OpenLocationPermissionSettingsFunction(
        private val activity: GalvoRaActivity,
    ) : () -> Unit {
        override fun invoke() {
            // Clears permission_requested before opening the app details settings page.
            PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean("permission_requested", false).apply()
            val i = Intent()
                .apply { setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS) }
                .apply { setData(Uri.fromParts("package", activity.packageName, null)) }
                .apply { setFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
            activity.startActivity(i)
        }
    }

    private class BeaconSelectedFunction(
        private val activity: GalvoRaActivity,
    ) : (DetectedBeacon) -> Unit {
        override fun invoke(beacon: DetectedBeacon) {
            // Scanning stops first, then the chosen address is stored, the beacon service is
            // switched on with Params(true), the memorization event is tracked and the activity
            // closes.
            activity.appEllesBeaconScanner.stopMonitoring()
            activity.viewModel.beaconStore.setAddress(beacon.bluetoothAddress)
            activity.viewModel.beaconServiceToggle.execute(BeaconServiceToggle.Params(true))
            activity.analyticsService.trackButtonMemorized()
            activity.finish()
        }
    }

    @Composable
    private fun BeaconScreenContent(padding: PaddingValues) {
        BeaconList(
            modifier = Modifier.padding(padding),
            permissionState = permissionState.collectAsState(),
            beacons = detectedBeacons.collectAsState(),
            enableBluetooth = EnableBluetoothFunction(this),
            enableLocation = EnableLocationFunction(this),
            grantBluetoothPermission = GrantBluetoothPermissionFunction(this),
            openBluetoothSettings = OpenBluetoothSettingsFunction(this),
            grantLocationPermission = GrantLocationPermissionFunction(this),
            openLocationSettings = OpenLocationPermissionSettingsFunction(this),
            onBeaconSelected = BeaconSelectedFunction(this),
        )
    }

    @Composable
    private fun ScreenWrapperContent() {
        // The content lambda receives the scaffold's inner padding, which BeaconScreenContent
        // applies to the list so it sits below the top bar.
        Scaffold(
            topBar = { ErrorScreenContent() },
            content = { padding -> BeaconScreenContent(padding) },
        )
    }

    private class GalvoRaCallback(
        val activity: GalvoRaActivity,
    ) : ActivityResultCallback<Boolean> {
        /**
         * The granted flag is ignored; any outcome, grant or denial, triggers a full recheck that
         * sets the next state.
         */
        override fun onActivityResult(result: Boolean) {
            activity.checkRequirements()
        }
    }

}
