package fr.sytabex.appelles.beacon.services

import android.Manifest
import android.app.NotificationManager
import app.constants.BeaconConstants
import app.testing.AppGraph
import app.testing.InjectingApplication
import org.altbeacon.beacon.Beacon
import org.altbeacon.beacon.Identifier
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The paired alert button (a beacon): the service started as Android starts it, the beacon
 * library's ranging results handed to it as the library hands them, the alert raised at the
 * gateway stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = InjectingApplication::class)
class BeaconServiceTest {
    private val application = RuntimeEnvironment.getApplication()
    private val graph = AppGraph(application)

    @After
    fun tearDown() = graph.stop()

    /** The button's advertisement: the app's prefix, then which press it tells of. */
    private fun button(address: String, press: ByteArray) = Beacon.Builder()
        .setIdentifiers(listOf(BeaconConstants.PREFIX + ByteArray(6), BeaconConstants.SECOND, press).map { Identifier.fromBytes(it, 0, it.size, false) })
        .setBluetoothAddress(address)
        .build()

    private fun ranged(vararg beacons: Beacon) {
        graph.beaconManager.getRegionViewModel(graph.beaconMonitor.region).rangedBeacons.value = beacons.toList()
        graph.idleUntil { true }
    }

    @Test
    fun aDoubleClickOfThePairedButtonRaisesAnAlertOtherButtonsAndPressesDoNot() {
        shadowOf(application).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.FOREGROUND_SERVICE, Manifest.permission.FOREGROUND_SERVICE_LOCATION,
        )
        graph.connectAlertUser()
        graph.beaconStore.setAddress("C4:00:00:00:00:01")
        val service = Robolectric.buildService(BeaconService::class.java).create().get()
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals(12346, shadowOf(service).lastForegroundNotificationId)
        assertNotNull(application.getSystemService(NotificationManager::class.java)!!.getNotificationChannel(notification.channelId))

        ranged(button("C4:00:00:00:00:02", BeaconConstants.DOUBLE_CLICK), button("C4:00:00:00:00:01", BeaconConstants.LONG_PRESS))
        Thread.sleep(300)
        graph.idleUntil { true }
        assertTrue(graph.gateway.alerts().isEmpty())

        ranged(button("C4:00:00:00:00:01", BeaconConstants.DOUBLE_CLICK))
        graph.idleUntil { graph.gateway.alerts().size == 1 }
        graph.alertService.stopAlert()
        graph.idleUntil { graph.gateway.alerts().values.all { ended -> ended } }
    }

    @Test
    fun withoutAPairedButtonTheServiceStopsAtOnce() {
        assertTrue(shadowOf(Robolectric.buildService(BeaconService::class.java).create().get()).isStoppedBySelf)
    }
}
