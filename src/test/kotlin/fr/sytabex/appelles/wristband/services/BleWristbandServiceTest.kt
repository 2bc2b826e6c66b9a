package fr.sytabex.appelles.wristband.services

import android.Manifest
import android.app.NotificationManager
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.testing.AppGraph
import app.testing.InjectingApplication
import fr.sytabex.appelles.wristband.data.StoredWristband
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The paired BLE wristband: the service started as Android starts it; the wristband's events as its
 * BLE manager (WristbandManager) tells them to the service.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = InjectingApplication::class)
class BleWristbandServiceTest {
    private val application = RuntimeEnvironment.getApplication()
    private val graph = AppGraph(application)
    private val adapter = application.getSystemService(BluetoothManager::class.java)!!.adapter

    init {
        shadowOf(application).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
        )
    }

    @After
    fun tearDown() = graph.stop()

    @Test
    fun aLongPressOnThePairedWristbandRaisesAnAlertAndTellsTheScreens() {
        graph.connectAlertUser()
        graph.wristbandStore.saveWristband(StoredWristband("C4:00:00:00:00:01", "Band"))
        val service = Robolectric.buildService(BleWristbandService::class.java).create().get()
        val notification = shadowOf(service).lastForegroundNotification
        assertNotNull(application.getSystemService(NotificationManager::class.java)!!.getNotificationChannel(notification.channelId))
        val told = mutableListOf<Intent>()
        LocalBroadcastManager.getInstance(application).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                told += intent
            }
        }, IntentFilter("fr.sytabex.app_elles.BROADCAST_ALERT"))

        service.onButtonPressed3s(adapter.getRemoteDevice("C4:00:00:00:00:01"))
        graph.idleUntil { graph.gateway.alerts().size == 1 && told.isNotEmpty() }
        graph.alertService.stopAlert()
        graph.idleUntil { graph.gateway.alerts().values.all { ended -> ended } }
    }

    @Test
    fun aStoredAddressThatIsNoBluetoothAddressIsForgottenAndTheServiceStops() {
        shadowOf(adapter).setEnabled(true)
        graph.wristbandStore.saveWristband(StoredWristband("not-an-address", "Band"))
        val service = Robolectric.buildService(BleWristbandService::class.java).create().get()
        graph.idleUntil { shadowOf(service).isStoppedBySelf }
        assertNull(graph.wristbandStore.getWristband())
    }

    @Test
    fun withoutAPairedWristbandTheServiceStopsAtOnce() {
        assertTrue(shadowOf(Robolectric.buildService(BleWristbandService::class.java).create().get()).isStoppedBySelf)
    }
}
