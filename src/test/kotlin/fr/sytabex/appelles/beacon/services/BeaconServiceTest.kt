package fr.sytabex.appelles.beacon.services

import android.Manifest
import android.app.NotificationManager
import app.constants.BeaconConstants
import android.os.Looper
import app.beacon.AppEllesBeaconMonitorImpl
import app.testing.AppStartRunner
import app.testing.SdkSession
import app.testing.appGraph
import app.testing.connectAlertUser
import app.testing.waitFor
import fr.sytabex.app_elles.core.android.AppEllesApplication
import org.altbeacon.beacon.Beacon
import org.altbeacon.beacon.Identifier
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
 * The paired alert button (a beacon): the service started as Android starts it, the beacon
 * library's ranging results handed to it as the library hands them, the alert raised at the
 * gateway stand-in; the service injected by the app graph.
 */
@RunWith(AppStartRunner::class)
@Config(application = AppEllesApplication::class)
class BeaconServiceTest {
    @get:Rule
    val sdk = SdkSession()
    private val application = RuntimeEnvironment.getApplication()

    /** The button's advertisement: the app's prefix, then which press it tells of. */
    private fun button(address: String, press: ByteArray) = Beacon.Builder()
        .setIdentifiers(listOf(BeaconConstants.PREFIX + ByteArray(6), BeaconConstants.SECOND, press).map { Identifier.fromBytes(it, 0, it.size, false) })
        .setBluetoothAddress(address)
        .build()

    private fun BeaconService.ranged(vararg beacons: Beacon) {
        val monitor = appEllesBeaconMonitor as AppEllesBeaconMonitorImpl
        monitor.beaconManager.getRegionViewModel(monitor.region).rangedBeacons.value = beacons.toList()
        shadowOf(Looper.getMainLooper()).idle()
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
        val service = Robolectric.buildService(BeaconService::class.java).create().get()
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals(12346, shadowOf(service).lastForegroundNotificationId)
        assertNotNull(application.getSystemService(NotificationManager::class.java)!!.getNotificationChannel(notification.channelId))

        service.ranged(button("C4:00:00:00:00:02", BeaconConstants.DOUBLE_CLICK), button("C4:00:00:00:00:01", BeaconConstants.LONG_PRESS))
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(sdk.gateway.alerts().isEmpty())

        service.ranged(button("C4:00:00:00:00:01", BeaconConstants.DOUBLE_CLICK))
        waitFor { sdk.gateway.alerts().size == 1 }
        appGraph.alertService.get().stopAlert()
        waitFor { sdk.gateway.alerts().values.all { ended -> ended } }
    }

    @Test
    fun withoutAPairedButtonTheServiceStopsAtOnce() {
        assertTrue(shadowOf(Robolectric.buildService(BeaconService::class.java).create().get()).isStoppedBySelf)
    }
}
