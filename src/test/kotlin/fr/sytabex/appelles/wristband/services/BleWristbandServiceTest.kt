/*
 * Drives BleWristbandService under Robolectric from its creation on, with a wristband address
 * saved in the app graph's store beforehand. Each test builds the service and then plays the
 * wristband's side through the shadows: the device's GATT client, its bond state broadcast, or a
 * direct battery callback. The fields read the application, the store and the Bluetooth adapter
 * once per test instance, and the init block grants the permissions before any test body runs. The
 * tests wait with waitFor before asserting, since the service's Bluetooth work is not done when
 * create() returns.
 */
package fr.sytabex.appelles.wristband.services

import android.Manifest
import android.app.NotificationManager
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import ble.WristbandManager
import java.util.UUID
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.testing.AppStartRunner
import app.testing.SdkSession
import app.testing.appGraph
import app.testing.connectAlertUser
import app.testing.waitFor
import app.wristband.WristbandConnection
import app.wristband.WristbandStatus
import fr.sytabex.app_elles.core.android.AppEllesApplication
import fr.sytabex.appelles.wristband.data.StoredWristband
import fr.sytabex.settings.ui.accessories.AccessoriesActivity
import org.junit.Rule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The paired BLE wristband: the service started as Android starts it; the wristband's GATT exchange with
 * its BLE manager (WristbandManager) through Robolectric's GATT shadow; the service injected by the app graph.
 */
@RunWith(AppStartRunner::class)
@Config(application = AppEllesApplication::class)
class BleWristbandServiceTest {
    /**
     * As a JUnit rule it wraps every test; its gateway's alerts() is what the first test reads to
     * see the alert raised and ended.
     */
    @get:Rule
    val sdk = SdkSession()
    private val application = RuntimeEnvironment.getApplication()
    private val wristbandStore = appGraph.wristbandStore.get()
    /**
     * Tests that need Bluetooth on enable this adapter's shadow themselves; the test without a
     * saved wristband never touches it.
     */
    private val adapter = application.getSystemService(BluetoothManager::class.java)!!.adapter

    init {
        // Granted in the constructor, so the permissions already hold when each test builds the
        // service.
        shadowOf(application).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
        )
    }

    @Test
    fun aLongPressOnThePairedWristbandRaisesAnAlertAndTellsTheScreens() {
        // Only this test calls connectAlertUser, as only it expects an alert to be raised.
        appGraph.connectAlertUser()
        shadowOf(adapter).setEnabled(true)
        // The saved address is the one the service connects to; getRemoteDevice with the same
        // string below reaches the same shadowed device.
        wristbandStore.saveWristband(StoredWristband("C4:00:00:00:00:01", "Band"))
        // create() runs onCreate, and get() returns the instance so its foreground notification
        // can be read.
        val service = Robolectric.buildService(BleWristbandService::class.java).create().get()
        val notification = shadowOf(service).lastForegroundNotification
        // The foreground notification must name a channel that exists; for an unknown channel id
        // getNotificationChannel returns null and the assert fails.
        assertNotNull(application.getSystemService(NotificationManager::class.java)!!.getNotificationChannel(notification.channelId))
        val told = mutableListOf<Intent>()
        // Registered on LocalBroadcastManager, so only local broadcasts with this action land in
        // told.
        LocalBroadcastManager.getInstance(application).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                told += intent
            }
        }, IntentFilter("fr.sytabex.app_elles.BROADCAST_ALERT"))

        // The wristband (Robolectric's GATT shadow) offers its button; the service's WristbandManager connects and subscribes.
        val band = adapter.getRemoteDevice("C4:00:00:00:00:01")
        // The connection is made asynchronously, so the test waits for a GATT client before
        // configuring it; single() below also requires that exactly one was opened.
        waitFor { shadowOf(band).bluetoothGatts.isNotEmpty() }
        val gatt = shadowOf(band).bluetoothGatts.single()
        val button = BluetoothGattCharacteristic(WristbandManager.BUTTON_CHARACTERISTIC, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0)
        // 00002902 is the standard Client Characteristic Configuration descriptor; the manager
        // writes to it to turn the button's notifications on.
        button.addDescriptor(BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE))
        shadowOf(gatt).addDiscoverableService(BluetoothGattService(WristbandManager.WRISTBAND_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply { addCharacteristic(button) })
        shadowOf(gatt).allowCharacteristicNotification(button)
        // The service, descriptor and notification permission are all set up before the connection
        // is reported, so they are in place when the manager reacts to it.
        shadowOf(gatt).notifyConnection(band.address)
        // The write of ENABLE_NOTIFICATION_VALUE marks the subscription as done; the press is sent
        // only after it.
        waitFor { shadowOf(gatt).latestWrittenBytes.contentEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) }

        // The button held 3 seconds: the wristband notifies it.
        shadowOf(gatt).gattCallback.onCharacteristicChanged(gatt, button, byteArrayOf(WristbandManager.BUTTON_PRESSED_3S.toByte()))
        // Both effects are awaited together: exactly one alert at the gateway and at least one
        // local alert broadcast.
        waitFor { sdk.gateway.alerts().size == 1 && told.isNotEmpty() }
        appGraph.alertService.get().stopAlert()
        // Each value of alerts() is read as an ended flag; stopping through the app graph's alert
        // service must end them all.
        waitFor { sdk.gateway.alerts().values.all { ended -> ended } }
    }

    @Test
    fun theWristbandUnpairedFromThePhoneIsLetGo() {
        shadowOf(adapter).setEnabled(true)
        wristbandStore.saveWristband(StoredWristband("C4:00:00:00:00:01", "Band"))
        Robolectric.buildService(BleWristbandService::class.java).create()
        val band = adapter.getRemoteDevice("C4:00:00:00:00:01")
        waitFor { shadowOf(band).bluetoothGatts.isNotEmpty() }
        // The bond is dropped on the shadow before the broadcast, so the device's state and the
        // broadcast agree.
        shadowOf(band).setBondState(BluetoothDevice.BOND_NONE)
        // Sent through the application context, as a global broadcast, the way the system
        // announces bond changes.
        application.sendBroadcast(Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, band))
        // Letting the wristband go shows as its single GATT client being closed.
        waitFor { shadowOf(shadowOf(band).bluetoothGatts.single()).isClosed }
    }

    @Test
    fun aStoredAddressThatIsNoBluetoothAddressIsForgottenAndTheServiceStops() {
        shadowOf(adapter).setEnabled(true)
        // Not a colon-separated address; the service must both forget it from the store and stop
        // itself.
        wristbandStore.saveWristband(StoredWristband("not-an-address", "Band"))
        val service = Robolectric.buildService(BleWristbandService::class.java).create().get()
        waitFor { shadowOf(service).isStoppedBySelf }
        assertNull(wristbandStore.getWristband())
    }

    @Test
    fun withoutAPairedWristbandTheServiceStopsAtOnce() {
        // With nothing saved, stopSelf must already have been called when create() returns, with
        // no waiting.
        assertTrue(shadowOf(Robolectric.buildService(BleWristbandService::class.java).create().get()).isStoppedBySelf)
    }

    @Test
    fun theAccessoriesScreensStatusReceiverIsAnsweredByTheService() {
        // Bluetooth is not enabled here and no connection is made, so the expected status pairs
        // DISCONNECTED with the level given below.
        wristbandStore.saveWristband(StoredWristband("C4:00:00:00:00:01", "Band"))
        val service = Robolectric.buildService(BleWristbandService::class.java).create().get()
        // The battery callback is invoked directly with 20, the level the screen's receiver must
        // then report.
        service.onBatteryLevelChanged(adapter.getRemoteDevice("C4:00:00:00:00:01"), 20)
        // The screen's receiver, as the app graph injects it, asks the service once the screen has started.
        val receiver = Robolectric.buildActivity(AccessoriesActivity::class.java).setup().get().wristbandStatusBroadcastReceiver
        // The receiver is taken from the activity after setup(), the same object the app graph
        // injected into it.
        waitFor { receiver.wristbandStatus.value == WristbandStatus(WristbandConnection.DISCONNECTED, 20) }
    }
}
