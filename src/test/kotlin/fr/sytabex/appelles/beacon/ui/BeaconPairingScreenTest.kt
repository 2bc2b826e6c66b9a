/*
 * Drives the beacon pairing screen against the beacon library's own scanning service, bound
 * in-process. Bluetooth LE scan results are built in the test and passed to the scanner's
 * registered callbacks. One test checks that only the app's tags are listed, and that selecting
 * one stores its address, schedules the unique service-check work, logs an analytics event and
 * finishes the screen. The other follows the location permission path from the explanation,
 * through a request with rationale, to a final refusal that leads to the app's settings. Analytics
 * names come from the LoggedAnalyticsEvents shadow set in Config.
 */
package fr.sytabex.appelles.beacon.ui

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.ComponentName
import android.content.Intent
import android.os.SystemClock
import android.content.pm.PackageManager
import android.preference.PreferenceManager
import android.provider.Settings
import androidx.work.WorkManager
import app.beacon.StateBeaconMonitorImpl
import app.testing.AppStartRunner
import app.testing.LoggedAnalyticsEvents
import app.testing.appGraph
import app.testing.waitFor
import fr.sytabex.app_elles.core.android.AppEllesApplication
import fr.sytabex.app_elles.ui.click
import fr.sytabex.app_elles.ui.idle
import fr.sytabex.app_elles.ui.shownTexts
import org.altbeacon.beacon.service.BeaconService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The beacon pairing screen (GalvoRaActivity) as the accessories screen opens it, injected by the app graph. */
@RunWith(AppStartRunner::class)
@Config(application = AppEllesApplication::class, shadows = [LoggedAnalyticsEvents::class])
class BeaconPairingScreenTest {
    private val application = RuntimeEnvironment.getApplication()
    /**
     * Holds the names of analytics events logged through the shadow.
     */
    private val analytics = LoggedAnalyticsEvents.names
    private val addressStore = appGraph.beaconAddressStoreProvider.get()
    private val workManager = WorkManager.getInstance(application)

    /**
     * Builds and sets up the screen, then idles so that its start-up work has run before the test
     * reads it.
     */
    private fun open(): GalvoRaActivity = Robolectric.buildActivity(GalvoRaActivity::class.java).setup().get().also { idle() }

    @Test
    fun selectingAFoundBeaconPairsItAndSwitchesItsServiceCheckOn() {
        // The permissions are granted before the screen opens, so it does not start on the
        // explanation text shown in the other test.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN)
        val adapter = BluetoothAdapter.getDefaultAdapter()
        // The LE feature and an enabled adapter are both set before the scan starts.
        shadowOf(application.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        shadowOf(adapter).setEnabled(true)
        // The beacon library's scanning service, bound as Android binds it.
        val scanning = Robolectric.buildService(BeaconService::class.java).create().get()
        // Binding the library's service by its component name returns this instance's binder, so
        // the library's scan runs in the test process.
        shadowOf(application).setComponentNameAndServiceForBindService(
            ComponentName(application, BeaconService::class.java), scanning.onBind(Intent()))
        val activity = open()

        // The tag advertises its Eddystone-UID frame (the app's namespace, its instance); another vendor's tag, its own.
        waitFor(::idle) { shadowOf(adapter.bluetoothLeScanner).scanCallbacks.isNotEmpty() }
        // Each address gets one frame with the same layout and its own namespace string.
        for ((address, namespace) in listOf("AA:BB:CC:DD:EE:01" to "app-elles", "AA:BB:CC:DD:EE:02" to "other-tag")) {
            val frame = byteArrayOf(2, 1, 6, 3, 3, 0xaa.toByte(), 0xfe.toByte(), 0x17, 0x16, 0xaa.toByte(), 0xfe.toByte(), 0, -41) +
                namespace.toByteArray() + byteArrayOf(1, 0, 0, 0, 0, 0, 1, 0, 0)
            val result = ScanResult(adapter.getRemoteDevice(address), ScanRecord.parseFromBytes(frame), -50, SystemClock.elapsedRealtimeNanos())
            // Every registered callback receives the result as a match.
            shadowOf(adapter.bluetoothLeScanner).scanCallbacks.forEach { it.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result) }
        }
        // The library ranges both; only the app's tag is listed.
        val scanner = activity.appEllesBeaconScanner as StateBeaconMonitorImpl
        // Both tags must be ranged before the list is checked, so the missing second address shows
        // filtering, not slow ranging.
        waitFor(::idle) { scanner.beaconManager.getRegionViewModel(scanner.region).rangedBeacons.value.orEmpty().size == 2 }
        waitFor(::idle) { shownTexts(activity).contains("AA:BB:CC:DD:EE:01") }
        assertFalse(shownTexts(activity).contains("AA:BB:CC:DD:EE:02"))
        // Selecting the listed tag pairs it.
        click(activity, "Select")
        idle()

        assertEquals("AA:BB:CC:DD:EE:01", addressStore.getAddress())
        // Exactly one entry under the checker's unique work name shows that the service check was
        // scheduled.
        assertEquals(1, workManager.getWorkInfosForUniqueWork("fr.sytabex.app_elles.WORKER_NAME_BEACON_SERVICE_CHECKER").get().size)
        assertTrue(analytics.contains("buttonMemorized"))
        // This also requires that an unrelated event was not logged.
        assertFalse(analytics.contains("accountDeleted"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aLocationPermissionRefusedForGoodSendsTheUserToTheAppSettings() {
        // No location permission is granted here, so the screen opens on the explanation text.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        val activity = open()
        assertTrue(shownTexts(activity).contains("The app needs your location to find nearby beacons."))

        // Asked once already: Android shows the rationale, the grant button notes the request.
        shadowOf(application.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true)
        // With the rationale flag set to true, Allow requests fine location alone.
        click(activity, "Allow")
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), request.requestedPermissions.toList())

        // Refused again with "don't ask again": no rationale any more.
        shadowOf(application.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, false)
        // The denial is passed back by hand with the request's own code and permissions.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        idle()
        assertTrue(shownTexts(activity).contains("Location access was refused. Allow it in the app's settings to find nearby beacons."))

        // When a denial comes with no rationale, the screen offers the settings instead of asking
        // again.
        click(activity, "Open settings")
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        // With a default of true, this assert passes only if the key was stored as false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("permission_requested", true))
    }
}
