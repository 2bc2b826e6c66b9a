package fr.sytabex.appelles.beacon.services

import android.Manifest
import android.app.NotificationManager
import app.constants.BeaconConstants
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.SystemClock
import app.beacon.AppEllesBeaconMonitorImpl
import app.testing.AppStartRunner
import app.testing.SdkSession
import app.testing.appGraph
import app.testing.connectAlertUser
import app.testing.waitFor
import fr.sytabex.app_elles.core.android.AppEllesApplication
import fr.sytabex.app_elles.ui.idle
import org.altbeacon.beacon.service.BeaconService as ScanningService
import org.junit.Rule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The paired alert button (a beacon): the service started as Android starts it, the buttons'
 * frames ranged by the beacon library's own scan through Robolectric's Bluetooth LE scanner, the
 * alert raised at the gateway stand-in; the service injected by the app graph.
 */
@RunWith(AppStartRunner::class)
@Config(application = AppEllesApplication::class)
class BeaconServiceTest {
    @get:Rule
    val sdk = SdkSession()
    private val application = RuntimeEnvironment.getApplication()

    private val adapter = BluetoothAdapter.getDefaultAdapter()

    /** The button advertises its iBeacon-format frame: the app's prefix, then which press it tells of. */
    private fun advertise(address: String, press: ByteArray) {
        val frame = byteArrayOf(26, -1, 0x4c, 0, 2, 0x15) + BeaconConstants.PREFIX + ByteArray(6) + BeaconConstants.SECOND + press + byteArrayOf(-59)
        val result = ScanResult(adapter.getRemoteDevice(address), ScanRecord.parseFromBytes(frame), -50, SystemClock.elapsedRealtimeNanos())
        shadowOf(adapter.bluetoothLeScanner).scanCallbacks.forEach { it.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result) }
    }

    @Test
    fun aDoubleClickOfThePairedButtonRaisesAnAlertOtherButtonsAndPressesDoNot() {
        shadowOf(application).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.FOREGROUND_SERVICE, Manifest.permission.FOREGROUND_SERVICE_LOCATION,
        )
        appGraph.connectAlertUser()
        appGraph.beaconStore.get().setAddress("C4:00:00:00:00:01")
        shadowOf(application.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        shadowOf(adapter).setEnabled(true)
        // The beacon library's scanning service, bound as Android binds it.
        val scanning = Robolectric.buildService(ScanningService::class.java).create().get()
        shadowOf(application).setComponentNameAndServiceForBindService(
            ComponentName(application, ScanningService::class.java), scanning.onBind(Intent()))
        val service = Robolectric.buildService(BeaconService::class.java).create().get()
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals(12346, shadowOf(service).lastForegroundNotificationId)
        assertNotNull(application.getSystemService(NotificationManager::class.java)!!.getNotificationChannel(notification.channelId))

        // The buttons advertise over and over, as buttons do, until the library has ranged both
        // frames (frames it gets before the app's layout reaches its scanning service go unparsed).
        val monitor = service.appEllesBeaconMonitor as AppEllesBeaconMonitorImpl
        waitFor(::idle) {
            advertise("C4:00:00:00:00:02", BeaconConstants.DOUBLE_CLICK)
            advertise("C4:00:00:00:00:01", BeaconConstants.LONG_PRESS)
            monitor.beaconManager.getRegionViewModel(monitor.region).rangedBeacons.value?.size == 2
        }
        Thread.sleep(300)
        idle()
        assertTrue(sdk.gateway.alerts().isEmpty())

        waitFor(::idle) { advertise("C4:00:00:00:00:01", BeaconConstants.DOUBLE_CLICK); sdk.gateway.alerts().size == 1 }
        appGraph.alertService.get().stopAlert()
        waitFor { sdk.gateway.alerts().values.all { ended -> ended } }
    }

    @Test
    fun withoutAPairedButtonTheServiceStopsAtOnce() {
        assertTrue(shadowOf(Robolectric.buildService(BeaconService::class.java).create().get()).isStoppedBySelf)
    }
}
