package com.veldalia.sostriggermgr

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.hardware.Sensor
import android.hardware.SensorManager
import app.testing.SdkSession
import app.testing.waitFor
import com.veldalia.sosmgr.SOSHandler
import com.veldalia.sostriggermgr.heartrate.HeartRateHandler
import com.veldalia.sostriggermgr.receivers.SOSNotificationButtonReceiver
import com.veldalia.sostriggermgr.networkloss.NetworkLossHandler
import com.veldalia.sostriggermgr.networkloss.NetworkLossManager
import com.veldalia.sostriggermgr.heartrate.HeartRateState
import com.veldalia.sostriggermgr.motiondetection.MotionHandler
import com.veldalia.sostriggermgr.motiondetection.MotionState
import com.veldalia.sostriggermgr.parade.ParadeHandler
import com.veldalia.sostriggermgr.parade.ParadeManager
import org.robolectric.shadows.SensorEventBuilder
import com.veldalia.securityrulemgr.SecurityRulesManager
import com.veldalia.sostriggermgr.verticality.VerticalityHandler
import com.veldalia.sostriggermgr.verticality.VerticalityState
import org.robolectric.shadows.ShadowSensor
import com.veldalia.checkpointmgr.CheckpointHandler
import com.veldalia.checkpointmgr.CheckpointResult
import com.veldalia.checkpointmgr.ICheckpointListener
import com.veldalia.panicbutton.panicbuttonstate.PBState
import com.veldalia.panicbutton.pbmanager.PBConstants
import com.veldalia.panicbutton.pbmanager.IPBListener
import com.veldalia.panicbutton.pbmanager.PanicButtonHandler
import com.veldalia.panicbutton.pbmanager.PanicButtonManager
import com.veldalia.settings.VeldaLiaSettingsProxy
import java.time.Duration
import java.util.UUID
import android.content.Intent
import android.os.Looper
import com.veldalia.state.state.SystemState
import com.veldalia.state.statemgr.SystemStateHandler
import com.veldalia.utils.DeviceModelEnum
import com.veldalia.warymexternlib.IVeldaLiaCore
import com.veldalia.warymexternlib.VeldaLiaCore
import gateway.GatewayStandIn
import com.veldalia.warymexternlib.AlertState
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The SDK's trigger modes, started as VeldaLiaCore.activate starts them for a device model that
 * uses them (the SDK's own phone model), against the gateway stand-in whose alert rule allows them:
 * each mode's condition raises an SOS that reaches the gateway with the mode's trigger.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TriggerModesTest {

    @get:Rule
    val sdk = SdkSession()
    private val application get() = sdk.application
    private val gateway get() = sdk.gateway
    private lateinit var core: VeldaLiaCore
    /**
     * Each entry pairs an alert id with a state, appended by the listener proxy and read inside
     * waitFor. A copy-on-write list lets those reads iterate while callbacks append.
     */
    private val alertStates = CopyOnWriteArrayList<Pair<Long, AlertState>>()

    @Before
    fun setUp() {
        // Modes whose triggerModeToPreferenceKey is null are dropped by mapNotNull. Each remaining
        // key becomes one allowed JSON entry, so keys K1 and K2 give
        // [{"key":"K1",...},{"key":"K2",...}].
        gateway.alertRuleTriggerModes = TriggerMode.values().mapNotNull { it.triggerModeToPreferenceKey() }
            .joinToString(",", "[", "]") { """{"key":"$it","allowed":true,"preAlertTime":1,"monitoringPreAlertTime":1}""" }
        // the phone's Bluetooth is on and the app may scan and connect (the panic button)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        // The proxy answers every IVeldaLiaCore call with null and records only
        // onAlertStateChanged, whose first argument is the alert id and second the new state.
        val listener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IVeldaLiaCore::class.java)) { _, method, args ->
            if (method.name == "onAlertStateChanged") alertStates += args[0] as Long to args[1] as AlertState
            null
        } as IVeldaLiaCore
        core = sdk.activate(DeviceModelEnum.DEVICE_MODEL_MOBILE, listener)
        core.connect(GatewayStandIn.DEFAULT_LOGIN, GatewayStandIn.DEFAULT_PASSWORD, "")
        // connect only starts the login, so the tests wait until the system state reaches Ready.
        waitFor { ready() }
    }

    /** The gateway's [count]th alert carries [mode]; stopped, the SDK tells its end with that alert's id. */
    private fun awaitAlert(mode: TriggerMode, count: Int = 1) {
        // The wait accepts count or more alerts, and the next line then requires exactly count, so
        // an extra alert fails the test.
        waitFor { gateway.alertTriggerModes().size >= count }
        assertEquals(count, gateway.alertTriggerModes().size)
        // The last entry is taken as the alert under test, and its trigger value must equal the
        // mode's value.
        val (alertId, trigger) = gateway.alertTriggerModes().entries.last().toPair()
        assertEquals(mode.value, trigger)
        core.stopAlert()
        // Both sides must show the end before the check: every gateway alert flagged true, and the
        // listener's latest state ALERT_TERMINATED.
        waitFor { gateway.alerts().values.all { it } && alertStates.lastOrNull()?.second == AlertState.ALERT_TERMINATED }
        assertEquals(alertId to AlertState.ALERT_TERMINATED, alertStates.last())
    }

    /**
     * A fresh SystemStateHandler is built on each call and reads the SDK's current system state.
     */
    private fun ready() = SystemStateHandler().getSystemState() == SystemState.Ready

    @Test
    fun fourScreenOnOffEventsInARowRaiseAnSos() {
        // enableTriggerMode returns 0 when the change is accepted. The checkpoint test below gets
        // 2 for a mode forced always on.
        assertEquals(0, core.enableTriggerMode(TriggerMode.ON_OFF, true))
        // it % 2 alternates the actions: it = 0, 1, 2 sends OFF, ON, OFF, one event short of the
        // four the mode needs.
        repeat(3) { application.sendBroadcast(Intent(if (it % 2 == 0) Intent.ACTION_SCREEN_OFF else Intent.ACTION_SCREEN_ON)) }
        // Idling delivers the queued broadcasts, so the empty check below really follows all three
        // events.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(gateway.alertTriggerModes().isEmpty())

        application.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        awaitAlert(TriggerMode.ON_OFF)
    }

    @Test
    fun theScreenOnOffSosStaysOnWhenAnotherModeSharingItsReceiverIsTurnedOff() {
        assertEquals(0, core.enableTriggerMode(TriggerMode.ON_OFF, true))
        assertEquals(0, core.enableTriggerMode(TriggerMode.CONNECTED_SHOE_FALL, true))
        assertEquals(0, core.enableTriggerMode(TriggerMode.CONNECTED_SHOE_FALL, false))
        // it = 0 to 3 sends OFF, ON, OFF, ON, four events, after the other mode was turned on and
        // off again.
        repeat(4) { application.sendBroadcast(Intent(if (it % 2 == 0) Intent.ACTION_SCREEN_OFF else Intent.ACTION_SCREEN_ON)) }
        awaitAlert(TriggerMode.ON_OFF)
    }

    @Test
    fun aModeOnWhenTheUserIsDisconnectedIsOnAgainAtReconnection() {
        assertEquals(0, core.enableTriggerMode(TriggerMode.ON_OFF, true))
        core.disconnectUser()
        waitFor { SystemStateHandler().getSystemState() == SystemState.Disconnected }
        // Disconnecting reports the mode as off, even though it was on before.
        assertFalse(core.isTriggerModeEnabled(TriggerMode.ON_OFF))

        core.connect(GatewayStandIn.DEFAULT_LOGIN, GatewayStandIn.DEFAULT_PASSWORD, "")
        // Turning the mode back on happens after the new login, so both conditions are awaited
        // together.
        waitFor { ready() && core.isTriggerModeEnabled(TriggerMode.ON_OFF) }
    }

    @Test
    fun threeFunctionKeyPressesRaiseAnSosOnlyWhenTheModeIsOn() {
        val press = Intent("android.intent.action.FUNCTION_KEY_SHORT_PRESSED")
        // Three presses while HARDWARE_SOS_BUTTON is off must raise nothing.
        repeat(3) { application.sendBroadcast(press) }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(gateway.alertTriggerModes().isEmpty())

        assertEquals(0, core.enableTriggerMode(TriggerMode.HARDWARE_SOS_BUTTON, true))
        // Presses sent before the mode was on do not count: two presses after enabling still raise
        // nothing, and the third one below does.
        repeat(2) { application.sendBroadcast(press) }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(gateway.alertTriggerModes().isEmpty())
        application.sendBroadcast(press)
        awaitAlert(TriggerMode.HARDWARE_SOS_BUTTON)
    }

    @Test
    fun thePhonesSosKeyRaisesAnSosTheNotificationButtonOnlyWhenItsModeIsOn() {
        // This action raises an SOS without any mode being enabled first.
        application.sendBroadcast(Intent("android.intent.action.SOS_BUTTON"))
        awaitAlert(TriggerMode.HARDWARE_SOS_BUTTON)

        // An explicit intent reaches SOSNotificationButtonReceiver directly. While LOCK_SCREEN is
        // off it is ignored, so the gateway still holds only the first alert.
        val notificationButton = Intent(application, SOSNotificationButtonReceiver::class.java)
        application.sendBroadcast(notificationButton)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, gateway.alertTriggerModes().size)
        assertEquals(0, core.enableTriggerMode(TriggerMode.LOCK_SCREEN, true))
        application.sendBroadcast(notificationButton)
        awaitAlert(TriggerMode.LOCK_SCREEN, count = 2)
    }

    @Test
    fun aRemoteSosRequestRaisesAnSosWithTheRequestedTrigger() {
        gateway.requestSos(GatewayStandIn.DEFAULT_LOGIN, TriggerMode.SOS_BUTTON.value)
        awaitAlert(TriggerMode.SOS_BUTTON)
    }

    /**
     * The BLE panic button: Robolectric's Bluetooth shadows stand in for it. It advertises the alert
     * service under its name, offers the button and accelerometer services, and notifies its
     * detection byte (1 press, 0 release, 4 fall) through the GATT callback the SDK gave.
     */
    private fun connectPanicButton(mode: TriggerMode): Pair<BluetoothGatt, BluetoothGattCharacteristic> {
        // The singletons are reset before scanning so they read the adapter that setUp enabled.
        newBluetoothManagers(PanicButtonManager::class.java)
        val address = "00:11:22:33:44:55"
        val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
        shadowOf(device).setName("V.ALRT 1")
        // The 128-bit service UUID is written little-endian, least significant half first, which
        // is the byte order BLE advertising data uses.
        val uuid = ByteArray(16).also { java.nio.ByteBuffer.wrap(it).order(java.nio.ByteOrder.LITTLE_ENDIAN)
            .putLong(PBConstants.SERVICE_ALERT.leastSignificantBits).putLong(PBConstants.SERVICE_ALERT.mostSignificantBits) }
        val record = ScanRecord.parseFromBytes(byteArrayOf(17, 0x07) + uuid)
        // The shadow scanner holds this result and delivers it once the SDK starts a scan.
        shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner).addScanResult(ScanResult(device, record, -50, 0L))
        assertEquals(0, core.enableTriggerMode(mode, true)) // the SDK starts scanning
        // The SDK opens its GATT connection on its own after the scan hit, so the test waits for
        // it.
        waitFor { PanicButtonManager.get().getGatt(address) != null }

        val gatt = PanicButtonManager.get().getGatt(address)!!
        // Each notifying characteristic gets the client configuration descriptor the SDK writes to
        // turn notifications on, and the shadow is told to accept enabling them.
        fun notifying(uuid: UUID) = BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0).apply {
            addDescriptor(BluetoothGattDescriptor(PBConstants.CLIENT_CHARACTERISTIC_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE))
            shadowOf(gatt).allowCharacteristicNotification(this)
        }
        fun writable(uuid: UUID) = BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE)
        val detection = notifying(PBConstants.CHAR_DETECTION_NOTIFY)
        shadowOf(gatt).addDiscoverableService(BluetoothGattService(PBConstants.SERVICE_VSN_SIMPLE_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
            listOf(writable(PBConstants.CHAR_DETECTION_CONFIG), detection, writable(PBConstants.CHAR_APP_VERIFICATION)).forEach { addCharacteristic(it) }
        })
        shadowOf(gatt).addDiscoverableService(BluetoothGattService(PBConstants.SERVICE_VSN_ACCELEROMETER_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
            listOf(PBConstants.AXIS_X_DETECTION_NOTIFY, PBConstants.AXIS_Y_DETECTION_NOTIFY, PBConstants.AXIS_Z_DETECTION_NOTIFY).forEach { addCharacteristic(notifying(it)) }
        })
        // The shadow BluetoothManager must list the device as connected before the connection is
        // announced.
        shadowOf(application.getSystemService(BluetoothManager::class.java)).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device)
        // This makes the shadow call the SDK's onConnectionStateChange with a connected state.
        shadowOf(gatt).notifyConnection(address)
        waitFor { PanicButtonManager.get().getPBStatus() == PBState.Connected }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100)) // the connected state's settling time
        waitFor { PanicButtonManager.get().getPBStatus() == PBState.Ready }
        // The shadow reports a disconnection again from within its own callback; a radio reports it once.
        val sdk = shadowOf(gatt).gattCallback
        // The wrapper stands in for the SDK's callback. Calls not overridden here fall to
        // BluetoothGattCallback's empty defaults and do not reach the SDK.
        shadowOf(gatt).setGattCallback(object : BluetoothGattCallback() {
            var disconnecting = false
            override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
                // After the first disconnection every later connection change is dropped,
                // including any reconnection.
                if (disconnecting) return
                disconnecting = newState == BluetoothProfile.STATE_DISCONNECTED
                sdk.onConnectionStateChange(gatt, status, newState)
            }
            override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) = sdk.onCharacteristicChanged(gatt, characteristic)
            override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) = sdk.onServicesDiscovered(gatt, status)
            override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) = sdk.onCharacteristicWrite(gatt, characteristic, status)
            override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) = sdk.onDescriptorWrite(gatt, descriptor, status)
        })
        return gatt to detection
    }

    /**
     * The SDK's Bluetooth manager and the device's manager are process singletons that read the adapter's state
     * when they start: start them afresh on this test's adapter, as a new process would.
     */
    private fun newBluetoothManagers(device: Class<*>) = listOf(com.veldalia.bluetoothmgr.BluetoothManager::class.java, device)
        .forEach { it.getDeclaredField("instance").apply { isAccessible = true }.set(null, null) }

    /** A connected shoe's iBeacon frame as the radio hears it: the shoe's identifier (its last two bytes), frame type 1 (a fall), the fall count. */
    private fun shoeFallFrame(shoe: Int, fallCount: Int): ScanResult {
        // Each two hex digits make one byte, so the 32 digits give 16 bytes.
        val uuid = "DFE942FECFDF483890C507DBCAA8F620".chunked(2).map { it.toInt(16).toByte() }.toByteArray()
        // shoe shr 8 and shoe.toByte() write the identifier high byte first, so 0x1A2B gives 0x1A
        // then 0x2B. Only the low byte of fallCount is kept.
        val bytes = byteArrayOf(2, 0x01, 0x06, 26, 0xFF.toByte(), 0x4C, 0, 0x02, 0x15) + uuid + byteArrayOf(0, 1, 0, 1, -59) +
            byteArrayOf(14, 0x2A) + ByteArray(8) + byteArrayOf((shoe shr 8).toByte(), shoe.toByte(), 1, 0, fallCount.toByte())
        // The frame comes from a device address other than the panic button's.
        return ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C0:11:22:33:44:55"), ScanRecord.parseFromBytes(bytes), -60, 0L)
    }

    @Test
    fun aFallFrameOfTheUsersShoeRaisesAnSosAnotherShoesOrARepeatedFrameDoesNot() {
        newBluetoothManagers(ParadeManager::class.java)
        // The identifier ends in 1A2B, matching the frame built for shoe 0x1A2B below.
        assertTrue(ParadeHandler().setParadeIdentifier("70B3D59BE0001A2B"))
        assertEquals(0, core.enableTriggerMode(TriggerMode.CONNECTED_SHOE_FALL, true)) // the SDK starts scanning
        val scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner)
        // The frame goes to every registered scan callback, then the main looper runs what they
        // posted.
        fun hears(frame: ScanResult) {
            scanner.scanCallbacks.forEach { it.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, frame) }
            shadowOf(Looper.getMainLooper()).idle()
        }
        // A frame from shoe 0x9999 does not match the identifier and raises nothing.
        hears(shoeFallFrame(0x9999, 1))
        assertTrue(gateway.alertTriggerModes().isEmpty())
        hears(shoeFallFrame(0x1A2B, 1))
        awaitAlert(TriggerMode.CONNECTED_SHOE_FALL)
        // The same fall count from the same shoe counts as the same fall, so the total stays at
        // one alert.
        hears(shoeFallFrame(0x1A2B, 1)) // the same fall heard again
        assertEquals(1, gateway.alertTriggerModes().size)
    }

    @Test
    fun aShoeIdentifierTypedInLowerCaseStillMatchesTheShoesFallFrame() {
        newBluetoothManagers(ParadeManager::class.java)
        // Only the last two bytes, in lower case, are given here, and they must still match
        // 0x1A2B.
        assertTrue(ParadeHandler().setParadeIdentifier("1a2b"))
        assertEquals(0, core.enableTriggerMode(TriggerMode.CONNECTED_SHOE_FALL, true)) // the SDK starts scanning
        val scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner)
        scanner.scanCallbacks.forEach { it.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, shoeFallFrame(0x1A2B, 1)) }
        awaitAlert(TriggerMode.CONNECTED_SHOE_FALL)
    }

    /**
     * Each value is sent as a one-byte notification through the callback the shadow currently
     * holds (the wrapper set in connectPanicButton). The looper is idled after every byte.
     */
    private fun BluetoothGatt.buttonSends(characteristic: BluetoothGattCharacteristic, vararg bytes: Int) = bytes.forEach {
        characteristic.value = byteArrayOf(it.toByte())
        shadowOf(this).gattCallback.onCharacteristicChanged(this, characteristic)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aPanicButtonPressedThreeTimesOrFallingRaisesAnSos() {
        val (gatt, detection) = connectPanicButton(TriggerMode.PANIC_BUTTON_PRESS)
        // Two full press-release pairs and a third press without its release raise nothing yet.
        gatt.buttonSends(detection, 1, 0, 1, 0, 1)
        assertTrue(gateway.alertTriggerModes().isEmpty())
        // The third release completes three presses.
        gatt.buttonSends(detection, 0)
        awaitAlert(TriggerMode.PANIC_BUTTON_PRESS)

        // A fall byte sent while PANIC_BUTTON_FALL is off must raise nothing; the count check
        // after the reconfiguration shows it was ignored.
        gatt.buttonSends(detection, 4) // fall detection is not on yet
        assertEquals(0, core.enableTriggerMode(TriggerMode.PANIC_BUTTON_FALL, true))
        // Right after enabling, the button is being configured again, so fall detection must wait
        // for Ready.
        assertEquals(PBState.InitializingMode, PanicButtonManager.get().getPBStatus()) // the button is set up again
        waitFor { PanicButtonManager.get().getPBStatus() == PBState.Ready }
        assertEquals(1, gateway.alertTriggerModes().size)
        gatt.buttonSends(detection, 4)
        awaitAlert(TriggerMode.PANIC_BUTTON_FALL, count = 2)
    }

    @Test
    fun aButtonOtherThanTheSavedOneHeardWhileScanningIsReportedToTheListeners() {
        newBluetoothManagers(PanicButtonManager::class.java)
        // A saved address that no scan result matches keeps the SDK scanning.
        VeldaLiaSettingsProxy.panicButtonAddress("00:11:22:33:44:55") // the user's button, out of reach
        assertEquals(0, core.enableTriggerMode(TriggerMode.PANIC_BUTTON_PRESS, true)) // the SDK starts scanning
        waitFor { PanicButtonManager.get().getPBStatus() == PBState.Scanning }
        val statuses = CopyOnWriteArrayList<PBState>()
        // The listener is mapped before registerHandler, so the handler reports statuses from its
        // registration on.
        val handler = PanicButtonHandler().apply {
            mapCallbackInterface(object : IPBListener {
                override fun onPBStatusChanged(deviceAddress: String, pbState: PBState) { statuses += pbState }
            })
            registerHandler()
        }
        // another user's button advertises near the phone
        val other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("66:77:88:99:AA:BB")
        shadowOf(other).setName("V.ALRT 2")
        // The result has no scan record; only the device and its name identify it.
        shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner).scanCallbacks
            .forEach { it.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, ScanResult(other, null, -50, 0L)) }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(handler.anotherPanicButtonFound())
        // The status stays Scanning, showing the SDK does not connect to the other button.
        assertEquals(listOf(PBState.Scanning), statuses) // still looking for the user's own button
        handler.deregisterHandler()
    }

    /** Robolectric's sensor shadows stand in for the phone's (or watch's) sensors. */
    private fun sensorSends(type: Int, vararg values: Float, accuracy: Int = SensorManager.SENSOR_STATUS_ACCURACY_HIGH) =
        shadowOf(application.getSystemService(SensorManager::class.java)).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(type)).setValues(values).setAccuracy(accuracy).setTimestamp(0L).build())

    /**
     * idleFor advances the main looper's clock by duration and runs every task due in that time.
     */
    private fun passes(duration: Duration) = shadowOf(Looper.getMainLooper()).idleFor(duration)

    @Test
    fun aHeartRateOutOfBoundsPastItsPreAlertRaisesAnSosUnlessItComesBack() {
        // Heart-rate monitoring is started through its own call, not enableTriggerMode.
        assertTrue(core.startHeartRateMonitoring())
        sensorSends(Sensor.TYPE_HEART_RATE, 180f) // above the 160 bpm maximum
        passes(Duration.ofSeconds(10))
        // The 80 bpm sample arrives 10 s after the high one, before any alert, and 30 s more pass
        // with the state back to monitoring and no alert.
        sensorSends(Sensor.TYPE_HEART_RATE, 80f) // back in bounds before the pre-alert
        passes(Duration.ofSeconds(30))
        assertEquals(HeartRateState.HEART_RATE_MONITORING, HeartRateHandler().state)
        assertTrue(gateway.alertTriggerModes().isEmpty())

        sensorSends(Sensor.TYPE_HEART_RATE, 30f) // below the 45 bpm minimum
        passes(Duration.ofSeconds(15)) // abnormal, then the rule's 1 s pre-alert
        passes(Duration.ofSeconds(1))
        awaitAlert(TriggerMode.HEART_RATE)
    }

    @Test
    fun aPhoneLyingStillPastItsSuspicionRaisesAnSos() {
        assertEquals(0, core.enableTriggerMode(TriggerMode.PHONE_IMMOBILITY, true))
        val motion = MotionHandler()
        repeat(8) { // samples taken a little apart (the manager's clock is the wall clock), all the same: no movement
            // 8 samples 250 ms apart take about 2 s of wall-clock time.
            sensorSends(Sensor.TYPE_ACCELEROMETER, 0.2f, 0.1f, 9.8f)
            Thread.sleep(250)
        }
        assertEquals(MotionState.PHONE_IMMOBILITY_SUSPICION, motion.status)
        assertTrue(gateway.alertTriggerModes().isEmpty())
        // 45 s of looper time carry the suspicion on to the SOS.
        passes(Duration.ofSeconds(45))
        awaitAlert(TriggerMode.PHONE_IMMOBILITY)
    }

    @Test
    fun aPhoneLeftLyingPastItsSuspicionRaisesAnSosAnUprightOneDoesNot() {
        assertEquals(0, core.enableTriggerMode(TriggerMode.PHONE_VERTICALITY_LOSS, true))
        // Each call sends 8 identical samples 250 ms apart, about 2 s of wall-clock time.
        fun samples(x: Float, y: Float, z: Float) = repeat(8) { sensorSends(Sensor.TYPE_ACCELEROMETER, x, y, z); Thread.sleep(250) }
        // With the phone upright, gravity lies mostly on the y axis.
        samples(0.3f, 9.7f, 0.5f) // upright
        assertEquals(VerticalityState.MONITORING, VerticalityHandler().status)

        samples(0.3f, 0.2f, 9.8f) // lying flat: 90 degrees from upright
        assertEquals(VerticalityState.SUSPICION, VerticalityHandler().status)
        assertTrue(gateway.alertTriggerModes().isEmpty())
        passes(Duration.ofSeconds(45))
        awaitAlert(TriggerMode.PHONE_VERTICALITY_LOSS)
    }

    @Test
    fun aPhoneUprightAgainEndsTheSuspicionAndLeavesNoRulesHandlerBehind() {
        assertEquals(0, core.enableTriggerMode(TriggerMode.PHONE_VERTICALITY_LOSS, true))
        fun samples(x: Float, y: Float, z: Float) = repeat(8) { sensorSends(Sensor.TYPE_ACCELEROMETER, x, y, z); Thread.sleep(250) }
        samples(0.3f, 9.7f, 0.5f)
        // The handler count is taken while upright, before any suspicion, as the baseline.
        val handlers = SecurityRulesManager.get().handlerList.size
        samples(0.3f, 0.2f, 9.8f)
        assertEquals(VerticalityState.SUSPICION, VerticalityHandler().status)
        samples(0.3f, 9.7f, 0.5f)
        assertEquals(VerticalityState.MONITORING, VerticalityHandler().status)
        // The same count after suspicion and recovery shows the suspicion's rules handler was
        // removed.
        assertEquals(handlers, SecurityRulesManager.get().handlerList.size)
    }

    @Test
    fun aCheckpointCodeAppliesItsTriggerModesAnUnknownCodeIsRefused() {
        // The checkpoint sets ON_OFF enabled and always on.
        gateway.addCheckpoint("CP-ENTRANCE", "Entrance", "Lone work area",
            """{"triggerModes":[{"key":"SOS_TRIGGERMODE_ONOFF","enabled":true,"alwaysOn":true}]}""")
        val results = CopyOnWriteArrayList<CheckpointResult>()
        // Here registerHandler comes before mapCallbackInterface, and results are still collected.
        val checkpoints = CheckpointHandler().apply {
            registerHandler()
            mapCallbackInterface(object : ICheckpointListener {
                override fun onCheckpointDone(result: CheckpointResult) { results += result }
            })
        }
        checkpoints.setCheckpointCode("CP-UNKNOWN")
        checkpoints.requestCheckpointData()
        waitFor { results.size == 1 }
        // The failure's error code is 1, and ON_OFF stays off.
        assertEquals(1.toByte(), (results[0] as CheckpointResult.Failure).errorCode) // invalid code
        assertFalse(core.isTriggerModeEnabled(TriggerMode.ON_OFF))

        checkpoints.setCheckpointCode("CP-ENTRANCE")
        checkpoints.requestCheckpointData()
        waitFor { results.size == 2 }
        // The success carries the checkpoint's title, and its trigger modes are applied.
        assertEquals("Entrance", (results[1] as CheckpointResult.Success).title)
        assertTrue(core.isTriggerModeEnabled(TriggerMode.ON_OFF))
        assertEquals(2, core.enableTriggerMode(TriggerMode.ON_OFF, false)) // always on here
        checkpoints.deregisterHandler()
    }

    @Test
    fun aNetworkLostPastItsPreAlertRaisesAnSosThatReachesTheGatewayWhenItIsBack() {
        assertEquals(0, core.enableTriggerMode(TriggerMode.NETWORK_LOSS, true))
        val networkLoss = NetworkLossHandler()
        waitFor { networkLoss.state == NetworkLossManager.NetworkLossState.MONITORING } // the gateway took the tracking

        gateway.unreachable = true
        val sos = SOSHandler()
        // Each check first advances 500 ms of looper time, so timers run until the SDK's SOS
        // becomes active locally.
        waitFor {
            passes(Duration.ofMillis(500))
            sos.isSOSActive
        }
        assertEquals(TriggerMode.NETWORK_LOSS.value, sos.sosContext!!.triggerMode)
        // The SOS is active on the phone, yet the gateway has no alert while unreachable.
        assertTrue(gateway.alertTriggerModes().isEmpty())

        gateway.unreachable = false
        waitFor {
            passes(Duration.ofMillis(500))
            // The SDK must reconnect to Ready and deliver the held SOS before awaitAlert runs.
            ready() && gateway.alertTriggerModes().isNotEmpty()
        }
        awaitAlert(TriggerMode.NETWORK_LOSS)
    }
}
