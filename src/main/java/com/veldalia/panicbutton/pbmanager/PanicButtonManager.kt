/*
 * Keeps Bluetooth LE links to panic buttons and runs one state object per button. The object is a
 * lazily created singleton. Scan results, GATT callbacks and adapter events come in from
 * BluetoothHandler and the Android GATT stack. They are routed by device address to the matching
 * PBBaseState entry in pbStateList. goToState swaps that entry for a new state, updates the
 * published device list and the hourly battery timer, and notifies listeners. GATT writes are
 * queued through ProcessQueueExecutor. The trigger-mode byte from computeInitButtonParam is what
 * the button is configured with and what decides whether the panic button mode is on at all.
 */
package com.veldalia.panicbutton.pbmanager

import alerts.AlertNotifier
import stringdump.StringDumper

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanResult
import android.content.Context
import android.os.Handler
import android.os.Looper

import com.veldalia.base.ManagerBase
import com.veldalia.bluetoothmgr.BluetoothDeviceEvent
import com.veldalia.bluetoothmgr.BluetoothHandler
import com.veldalia.bluetoothmgr.IBluetoothListener
import com.veldalia.gtwinterface.GatewayClientHandler
import com.veldalia.gtwinterface.messages.miscellaneous.MsgClientLogReq
import com.veldalia.panicbutton.executor.ProcessQueueExecutor
import com.veldalia.panicbutton.executor.ReadWriteCharacteristic
import com.veldalia.panicbutton.panicbuttonstate.PBBaseState
import com.veldalia.panicbutton.panicbuttonstate.PBBatteryLevelCategory
import com.veldalia.panicbutton.panicbuttonstate.PBBluetoothDisabledState
import com.veldalia.panicbutton.panicbuttonstate.PBConnectedState
import com.veldalia.panicbutton.panicbuttonstate.PBConnectingState
import com.veldalia.panicbutton.panicbuttonstate.PBConnectionFailedState
import com.veldalia.panicbutton.panicbuttonstate.PBDeviceLostState
import com.veldalia.panicbutton.panicbuttonstate.PBDeviceNotFoundState
import com.veldalia.panicbutton.panicbuttonstate.PBDisconnectedState
import com.veldalia.panicbutton.panicbuttonstate.PBDisconnectingState
import com.veldalia.panicbutton.panicbuttonstate.PBDiscoveringServicesState
import com.veldalia.panicbutton.panicbuttonstate.PBInitializingModeState
import com.veldalia.panicbutton.panicbuttonstate.PBReadyState
import com.veldalia.panicbutton.panicbuttonstate.PBScanningState
import com.veldalia.panicbutton.panicbuttonstate.PBState
import com.veldalia.settings.AppConfiguration
import com.veldalia.settings.VeldaLiaSettingsProxy
import com.veldalia.sostriggermgr.SOSTriggerHandler
import com.veldalia.sostriggermgr.TriggerMode
import com.veldalia.sostriggermgr.receivers.PanicButtonReceiver
import com.veldalia.utils.LightweightTimer
import com.veldalia.utils.VeldaLiaAppContext
import com.veldalia.utils.VeldaLiaLog

import java.util.Collections
import java.util.UUID

/**
 * Implements IBluetoothListener. Once init calls mapCallbackInterface(this), BluetoothHandler
 * delivers scan results, device events and adapter status changes to the overrides at the end of
 * this class.
 */
class PanicButtonManager : ManagerBase(), IBluetoothListener {

    // Bluetooth fields
    private var bluetoothManager: BluetoothManager? = null
    /**
     * Stays null until init fetches it from the BluetoothManager. connect and checkConnectionState
     * return early while it is null.
     */
    private var bluetoothAdapter: BluetoothAdapter? = null

    /**
     * Handler and receiver
     */
    private lateinit var bluetoothHandler: BluetoothHandler
    private lateinit var sosTriggerHandler: SOSTriggerHandler
    private lateinit var panicButtonReceiver: PanicButtonReceiver

    /**
     * The three helpers are built on the looper of the thread that constructs the instance, so
     * they are bound to that thread's message queue.
     */
    init {
        Looper.myLooper()?.let {
            bluetoothHandler = BluetoothHandler(it)
            sosTriggerHandler = SOSTriggerHandler(it)
            panicButtonReceiver = PanicButtonReceiver()
        }
    }

    companion object {

        /**
         * Created on the first call to get(). There is no lock around its creation.
         */
        private var instance: PanicButtonManager? = null

        @JvmStatic
        fun isInstantiated(): Boolean = instance != null

        @JvmStatic
        private fun instantiate() {
            if (instance == null) {
                VeldaLiaLog.w("Instantiate PanicButtonManager")
                instance = PanicButtonManager()
                instance?.init()
                instance?.enableOrDisableMode()
            } else {
                VeldaLiaLog.e("PanicButtonManager.instantiate : instance already existing")
            }
        }

        @JvmStatic
        fun get(): PanicButtonManager {
            if (instance == null) {
                instantiate()
            }
            return instance!!
        }
    }

    /**
     * BLE callback methods
     */
    private val gattCallbacks = object : BluetoothGattCallback() {
        // Every callback that acts first checks isGattInList. Callbacks from a GATT object that
        // connect has dropped for a newer one of the same address are therefore ignored.
        @SuppressLint("MissingPermission")
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            if (isGattInList(gatt)) {
                VeldaLiaLog.v("onCharacteristicChanged")
                // The characteristic UUID is passed as a string, and broadcastUpdate uses it to
                // tell button events from axis data.
                broadcastUpdate(gatt.device.address, actionDataResponse, characteristic.uuid.toString(), characteristic)
            }
        }

        @SuppressLint("MissingPermission")
        override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            if (isGattInList(gatt)) {
                if (characteristic.uuid == PBConstants.CHAR_BATTERY_LEVEL) {
                    // The first byte is read as an unsigned 8-bit value (0 to 255) and stored per
                    // address. The device's state is told before listeners are notified, so the
                    // STATUS_CHANGED event carries the state after it reacted.
                    batteryLevelMap[gatt.device.address] = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0)
                    onBatteryLevelAcquired(gatt.device.address)
                    notifyPBStatusChanged(gatt.device.address)
                }
            }
        }

        @SuppressLint("MissingPermission")
        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            if (isGattInList(gatt)) {
                // A successful write to the connection interval characteristic is only logged. No
                // state is informed.
                if (characteristic.uuid == PBConstants.CONNECTION_INTERVAL_LATENCY_CHARACTERISTIC) {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        VeldaLiaLog.v("onCharacteristicWrite, Connection Interval Latency set successful")
                    }
                }
            }
        }

        @SuppressLint("MissingPermission")
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            if (isGattInList(gatt)) {
                val device = gatt.device

                try {
                    when (newState) {
                        BluetoothProfile.STATE_CONNECTED -> {
                            VeldaLiaLog.d("Gatt callback - onConnectionStateChange STATE_CONNECTED")
                            // The address is persisted as the saved panic button. onBLEScanResult
                            // later compares it when only one button is allowed, and flags any
                            // other button found.
                            VeldaLiaSettingsProxy.panicButtonAddress(device.address)
                            connectionSuccess(device.address)
                            return
                        }
                        BluetoothProfile.STATE_DISCONNECTED -> {
                            VeldaLiaLog.d("Gatt callback - onConnectionStateChange STATE_DISCONNECTED")
                            // The state is informed before the GATT client is disconnected and
                            // closed. Exceptions from the release are only logged, so the state
                            // change still takes place.
                            connectionClosed(device.address)
                            try {
                                gatt.disconnect()
                                gatt.close()
                            } catch (e: Exception) {
                                VeldaLiaLog.e(e.message)
                            }
                        }
                        else -> {
                            VeldaLiaLog.e("Gatt callback - onConnectionStateChange received unexpected bluetooth state")
                            return
                        }
                    }
                } catch (e: NullPointerException) {
                    VeldaLiaLog.e(e.message)
                }
            }
        }

        @SuppressLint("MissingPermission")
        override fun onDescriptorRead(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {

        }

        @SuppressLint("MissingPermission")
        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            if (isGattInList(gatt)) {
                // Descriptor write results, such as the notification configuration queued by
                // setCharacteristicNotification, go to that device's state with their status.
                onDescriptorWriteReceived(gatt.device.address, descriptor, status)
            }
        }

        override fun onReadRemoteRssi(gatt: BluetoothGatt, rssi: Int, status: Int) {

        }

        @SuppressLint("MissingPermission")
        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            if (isGattInList(gatt)) {
                when (status) {
                    BluetoothGatt.GATT_SUCCESS -> {
                        VeldaLiaLog.d("Gatt callback - onServicesDiscovered")
                        try {
                            // The app verification value is written before the state hears of the
                            // discovery. The write is only queued, so it enters the executor queue
                            // ahead of work the state adds in onServicesDiscovered. If the service
                            // is absent, getGattChar throws, which is caught and logged here, and
                            // the state is still informed.
                            getGattChar(gatt, PBConstants.SERVICE_VSN_SIMPLE_SERVICE, PBConstants.CHAR_APP_VERIFICATION)?.let { appVerification(gatt, it, PBConstants.NEW_APP_VERIFICATION_VALUE) }
                        } catch (e: Exception) {
                            VeldaLiaLog.e(e.message)
                        }
                        onServiceListDiscovered(gatt.device.address)
                    }
                    else -> {
                        // Failed discovery is handled like a lost link: the state is told the
                        // connection closed, then the client is released. The GATT object stays in
                        // gattList until connect replaces it for that address.
                        VeldaLiaLog.e("onServicesDiscovered - No service found -> Close connection")
                        connectionClosed(gatt.device.address)
                        gatt.disconnect()
                        gatt.close()
                    }
                }
            }
        }
    }

    private val actionDataResponse = "com.veldalia.panicbutton.ACTION_DATA_RESPONSE"
    /**
     * When true, PHONE_AND_PANIC_BUTTON_IMMOBILITY counts like PANIC_BUTTON_IMMOBILITY in
     * computeInitButtonParam, which raises the trigger byte to 16 or 17.
     */
    var usePanicButtonMotion = false
    /**
     * Within this class it is only ever set, by onBLEScanResult, when another named button shows
     * up while only one saved button is allowed.
     */
    var anotherPanicButtonFound: Boolean = false
    /**
     * connect keeps at most one entry per address by removing older ones. GATT callbacks accept
     * only objects present here.
     */
    private var gattList: MutableList<BluetoothGatt> = Collections.synchronizedList(mutableListOf())
    /**
     * Published to listeners with BLUETOOTH_DEVICE_LIST_REFRESHED. It is upserted by address in
     * refreshVeldaLiaBluetoothDeviceInList and emptied when the trigger byte is 0.
     */
    val veldaLiaBluetoothDeviceList: MutableList<VeldaLiaBluetoothDevice> = Collections.synchronizedList(mutableListOf())
    /**
     * A single byte holding the trigger configuration. 0 means no panic button trigger mode is
     * enabled. enableForDetect writes it to the button, and triggerModeChanged passes it to the
     * states.
     */
    private var initButtonParam: ByteArray = ByteArray(1) { 0.toByte() }
    /**
     * Battery level per address. goToState sets -1 on InitializingMode until a read arrives. The
     * whole map is replaced with an empty one when the trigger byte computes to 0.
     */
    private var batteryLevelMap: MutableMap<String, Int> = Collections.synchronizedMap(mutableMapOf())
    /**
     * At most one Handler per address. onTimerFired acts only while the address still has an entry
     * here.
     */
    private var timerHandlerMap: MutableMap<String, Handler> = Collections.synchronizedMap(mutableMapOf())
    /**
     * Non-null only while movement detection is active. activateMovementDetection uses it to avoid
     * creating a second timer.
     */
    private var movementControlTimer: LightweightTimer? = null
    /**
     * Tick period in milliseconds of the movement check timer, so one movement or immobility event
     * is sent per second.
     */
    val movementControlTimeout: Int = 1000
    /**
     * Set by any axis notification and cleared at each movement timer tick in which it was found
     * set.
     */
    private var panicButtonMovementDetected: Boolean = false
    /**
     * Reads the battery of Ready buttons once an hour. goToState starts and stops it as buttons
     * become Ready or Disconnected.
     */
    private var batteryTimer: LightweightTimer? = null
    var numberOfInitMap: MutableMap<String, Int> = Collections.synchronizedMap(mutableMapOf())
    var logSequenceMap: MutableMap<String, Int> = Collections.synchronizedMap(mutableMapOf())
    /**
     * Serialises GATT descriptor and characteristic writes. init starts its thread, and work is
     * added through the static ProcessQueueExecutor.addProcess.
     */
    private val processQueueExecutor = ProcessQueueExecutor()
    /**
     * Holds one state per device address. Disconnected and Scanning entries carry an empty
     * address, which deviceFound matches for any address.
     */
    private val pbStateList: MutableList<PBBaseState> = Collections.synchronizedList(mutableListOf())
    var gatewayClientHandler: GatewayClientHandler = GatewayClientHandler()

    @Synchronized
    private fun init() {
        if (bluetoothManager == null) {
            bluetoothManager = VeldaLiaAppContext.getContext()?.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
            bluetoothAdapter = bluetoothManager?.adapter
        }
        bluetoothHandler.registerHandler()
        bluetoothHandler.mapCallbackInterface(this)

        // Timer initialization: hourly battery level check
        batteryTimer = LightweightTimer(3600000) {
            var isCurrentlyConnected = false
            pbStateList.toTypedArray().forEach {
                if (it.state == PBState.Ready) {
                    requestBatteryLevel(it.deviceAddress)
                    isCurrentlyConnected = true
                }
            }
            if (!isCurrentlyConnected && !AppConfiguration.canUseMultiplePanicButtons()) {
                batteryTimer?.stop()
            }
        }

        // We start the executor
        if (!processQueueExecutor.isAlive) {
            processQueueExecutor.start()
        }

        // We declare the initial state
        pbStateList.add(PBDisconnectedState())
    }

    fun getGatt(deviceAddress: String): BluetoothGatt? {
        // Returns the first GATT whose device has the given address, or null if none is kept.
        return gattList.firstOrNull { it.device.address == deviceAddress }
    }

    private fun isGattInList(gatt: BluetoothGatt): Boolean {
        return gattList.contains(gatt)
    }

    @SuppressLint("MissingPermission")
    fun connect(deviceAddress: String) {

        if (bluetoothAdapter == null) {
            VeldaLiaLog.e("try to connect with deviceAdress or bluetootAdapter null")
            return
        }

        try {
            VeldaLiaLog.v("Connect to device adress : $deviceAddress")
            val device = bluetoothAdapter?.getRemoteDevice(deviceAddress)
            device?.let { bluetoothDevice ->
                // Drop any previous GATT of this address before connecting again
                gattList.removeAll { it.device.address == deviceAddress }
                gattList.add(bluetoothDevice.connectGatt(VeldaLiaAppContext.getContext(), false, gattCallbacks))
            }
        } catch (e: Exception) {
            VeldaLiaLog.e(e.message)
        }
    }

    fun disconnect(deviceAddress: String) {
        // If no GATT is kept for the address, the overload below receives null and does nothing.
        disconnect(gattList.firstOrNull { it.device.address == deviceAddress })
    }

    @SuppressLint("MissingPermission")
    fun disconnect(gatt: BluetoothGatt?) {
        gatt?.let {
            StringDumper.dumpValue("Disonnect from device : ", it.device.name)
            try {
                it.disconnect()
                it.close()
            } catch (e: Exception) {
                VeldaLiaLog.e(e.message)
            }
            bluetoothManager?.getConnectionState(it.device, BluetoothProfile.GATT)
        }
    }

    private fun checkConnectionState(gatt: BluetoothGatt): Boolean {
        return checkConnectionState(gatt.device.address)
    }

    @SuppressLint("MissingPermission")
    fun checkConnectionState(deviceAddress: String): Boolean {
        if (bluetoothAdapter == null || deviceAddress == "") {
            VeldaLiaLog.e("checkConnectionState - Bluetooth adapter is null... it Shouldn't !")
            return false
        }
        val currentState: Int? = bluetoothManager?.getConnectionState(bluetoothAdapter?.getRemoteDevice(deviceAddress), BluetoothProfile.GATT)
        return currentState != null && currentState == BluetoothProfile.STATE_CONNECTED
    }

    /**
     * Writes the current trigger byte to the given characteristic through the queue. A null
     * characteristic is ignored.
     */
    fun enableForDetect(gatt: BluetoothGatt?, ch: BluetoothGattCharacteristic?) {
        ch?.let {
            writeCharacteristic(gatt, it, initButtonParam)
        }
    }

    @SuppressLint("MissingPermission")
    fun setCharacteristicNotification(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, enabled: Boolean) {
        if (!checkConnectionState(gatt)) {
            VeldaLiaLog.e("setCharacteristicNotification - Device not Connected")
            connectionClosed(gatt.device.address)
            return
        }
        if (!gatt.setCharacteristicNotification(characteristic, enabled)) {
            VeldaLiaLog.e("setCharacteristicNotification - Couldn't set characteristic")
            return
        }

        characteristic.getDescriptor(PBConstants.CLIENT_CHARACTERISTIC_CONFIG)?.let { descriptor ->
            descriptor.value = if (enabled) PBConstants.ENABLE_NOTIFICATION_VALUE else PBConstants.DISABLE_NOTIFICATION_VALUE
            // The descriptor already carries its new value. It is queued rather than written
            // directly, so it runs in order with the other queued GATT operations.
            val rwCharecteristic = ReadWriteCharacteristic(3, gatt, descriptor)
            ProcessQueueExecutor.addProcess(rwCharecteristic)
        } ?: run {
            VeldaLiaLog.e("setCharacteristicNotification - Client Config is null... it Shouldn't !")
            return
        }
    }

    /**
     * Function to Write Characterstic in a GATT Process Queue
     * @param [gatt] BluetoothGatt to write caracteristic
     * @param [characteristic] BluetoothCharacteristic to write
     * @param [value] A ByteArray to write
     */
    fun writeCharacteristic(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic, value: ByteArray?) {
        gatt?.let {
            if (!checkConnectionState(gatt)) {
                VeldaLiaLog.e("writeCharacteristic - Device not Connected")
                connectionClosed(gatt.device.address)
                return
            }
            characteristic.value = value
            val readWriteChar = ReadWriteCharacteristic(2, gatt, characteristic)
            ProcessQueueExecutor.addProcess(readWriteChar)
        }
    }

    @SuppressLint("MissingPermission")
    fun requestBatteryLevel(deviceAddress: String) {
        val addressToReadBattery: String = if (deviceAddress.isEmpty()) {
            gattList.firstOrNull()?.device?.address ?: ""
        } else {
            deviceAddress
        }
        val gattBattery = gattList.firstOrNull { it.device.address == addressToReadBattery }
        gattBattery?.let { gatt ->
            val batteryService = gatt.services.filter { PBConstants.SERVICE_BATTERY_LEVEL == it.uuid }.lastOrNull()
            if (batteryService != null) {
                VeldaLiaLog.d("requestBatteryLevel")
                gatt.readCharacteristic(batteryService.getCharacteristic(PBConstants.CHAR_BATTERY_LEVEL))
            }
        }
    }

    private fun appVerification(gatt: BluetoothGatt?, ch: BluetoothGattCharacteristic, value: ByteArray) {
        // Queues the verification bytes like any other characteristic write.
        writeCharacteristic(gatt, ch, value)
    }

    private fun getGattChar(gatt: BluetoothGatt, serviceuuid: UUID, charectersticuuid: UUID): BluetoothGattCharacteristic? {
        // getService returns null when the service is absent. The chained call then throws, and
        // onServicesDiscovered catches that.
        return gatt.getService(serviceuuid).getCharacteristic(charectersticuuid)
    }

    /**
     * Computes the trigger byte from the trigger modes. Press and fall give 5, press and
     * immobility give 17, press alone gives 1, fall alone gives 4, immobility alone gives 16,
     * phone-and-button immobility without motion gives 1, and none gives 0. Immobility counts here
     * if PANIC_BUTTON_IMMOBILITY is on, or if PHONE_AND_PANIC_BUTTON_IMMOBILITY is on with
     * usePanicButtonMotion. Fall wins over immobility. Returns true only when the stored byte
     * changes, so going from press alone to phone-and-button immobility without motion (both 1)
     * returns false.
     */
    private fun computeInitButtonParam(): Boolean {
        val newInitButtonParam = if (sosTriggerHandler.isTriggerModeEnabled(TriggerMode.PANIC_BUTTON_PRESS)) {
            if (sosTriggerHandler.isTriggerModeEnabled(TriggerMode.PANIC_BUTTON_FALL)) {
                5
            } else if (sosTriggerHandler.isTriggerModeEnabled(TriggerMode.PANIC_BUTTON_IMMOBILITY)
                    || (sosTriggerHandler.isTriggerModeEnabled(TriggerMode.PHONE_AND_PANIC_BUTTON_IMMOBILITY) && usePanicButtonMotion)) {
                17
            } else {
                1
            }
        } else if (sosTriggerHandler.isTriggerModeEnabled(TriggerMode.PANIC_BUTTON_FALL)) {
            4
        } else if (sosTriggerHandler.isTriggerModeEnabled(TriggerMode.PANIC_BUTTON_IMMOBILITY)
                || (sosTriggerHandler.isTriggerModeEnabled(TriggerMode.PHONE_AND_PANIC_BUTTON_IMMOBILITY) && usePanicButtonMotion)) {
            16
        } else if (sosTriggerHandler.isTriggerModeEnabled(TriggerMode.PHONE_AND_PANIC_BUTTON_IMMOBILITY)) {
            1
        } else {
            // With every panic button mode off, stored battery levels are discarded.
            batteryLevelMap = Collections.synchronizedMap(mutableMapOf())
            0
        }
        // Logged in hexadecimal, so 17 shows as 11 and 16 as 10.
        AlertNotifier.logValue("computeInitButtonParam - Init Button whith param : ", Integer.toHexString(newInitButtonParam))
        return if (initButtonParam[0].toInt() != newInitButtonParam) {
            initButtonParam[0] = newInitButtonParam.toByte()
            true
        } else {
            false
        }
    }

    /**
     * Start scaning for BLE device
     */
    fun startScan() {
        VeldaLiaLog.v("Start Scaning")
        // Results come back through onBLEScanResult, which acts only while the first state entry
        // is scanning.
        bluetoothHandler.startBLEScan()
    }

    /**
     * Stop scaning for BLE device
     */
    fun stopScan() {
        VeldaLiaLog.v("Stop Scaning")
        bluetoothHandler.stopBLEScan()
    }

    /**
     * Manage data from gatt Callback
     * @param [action] Action to trigger
     * @param [characteristic] Characteristic related to action
     */
    private fun broadcastUpdate(deviceAddress: String, action: String, value: String, characteristic: BluetoothGattCharacteristic) {
        if (value == PBConstants.CHAR_DETECTION_NOTIFY.toString()) {
            val event: PanicButtonEvents = when (characteristic.value[0]) {
                0.toByte() -> PanicButtonEvents.BUTTON_RELEASE
                1.toByte() -> PanicButtonEvents.BUTTON_PRESS
                4.toByte() -> PanicButtonEvents.FALL
                else -> PanicButtonEvents.UNKNOWN
            }
            VeldaLiaLog.d("broadcastUpdate with value : $value $event")
            panicButtonReceiver.manageEvent(event, deviceAddress)
        } else if (value == PBConstants.AXIS_X_DETECTION_NOTIFY.toString() || value == PBConstants.AXIS_Y_DETECTION_NOTIFY.toString() || value == PBConstants.AXIS_Z_DETECTION_NOTIFY.toString()) {
            panicButtonMovementDetected = true
            // Builds an unsigned 16-bit value with byte 0 low and byte 1 high. For example, bytes
            // 0x34 and 0x12 give 0x1234, which is 4660. Masking with 0xFF keeps negative bytes
            // from sign-extending.
            val axis: Int = (characteristic.value[1].toInt() and 0xFF shl (8)) or (characteristic.value[0].toInt() and 0xFF)

            if (value == PBConstants.AXIS_X_DETECTION_NOTIFY.toString()) {
                VeldaLiaLog.d("broadcastUpdate with value : X: $axis")
            } else if (value == PBConstants.AXIS_Y_DETECTION_NOTIFY.toString()) {
                VeldaLiaLog.d("broadcastUpdate with value : Y: $axis")
            } else if (value == PBConstants.AXIS_Z_DETECTION_NOTIFY.toString()) {
                VeldaLiaLog.d("broadcastUpdate with value : Z: $axis")
            }
        }
    }

    /**
     * Start timer
     * @param [deviceAddress] Device adress which need timer
     * @param [millis] Delay in ms before to call callback
     */
    fun startTimer(deviceAddress: String, millis: Long) {
        // Any pending timer for the address is cancelled first, so each address has at most one.
        // Handlers run on the main looper, and firing goes through onTimerFired.
        VeldaLiaLog.d("startTimer deviceAddress: $deviceAddress, millis: $millis")
        stopTimer(deviceAddress)
        val timerHandler = Handler(Looper.getMainLooper())
        timerHandlerMap[deviceAddress] = timerHandler
        timerHandler.postDelayed({
            VeldaLiaLog.d("startTimer onTimerFired after $millis ms")
            onTimerFired(deviceAddress)
        }, millis)
    }

    /**
     * Stop timer
     * @param [deviceAddress] Device adress which need stop timer
     */
    fun stopTimer(deviceAddress: String) {
        // removeCallbacksAndMessages(null) drops every pending runnable of that handler before the
        // entry is removed from the map.
        VeldaLiaLog.d("stopTimer deviceAddress $deviceAddress")
        if (timerHandlerMap[deviceAddress] != null) {
            timerHandlerMap[deviceAddress]?.removeCallbacksAndMessages(null)
            VeldaLiaLog.d("remove deviceAddress $deviceAddress from timerHandlerMap count ${timerHandlerMap.size}")
            timerHandlerMap.remove(deviceAddress)
        }
    }

    /**
     * Start movement detection
     */
    fun activateMovementDetection() {
        // Recomputes the trigger byte first, so a change in usePanicButtonMotion or in the trigger
        // modes reaches the states. A second call does not start a second timer.
        VeldaLiaLog.d("activateMovementDetection")
        enableOrDisableMode()
        if (movementControlTimer != null) {
            return
        }
        // Called after timer on each movement control check
        movementControlTimer = LightweightTimer(movementControlTimeout) {
            if (!panicButtonMovementDetected) {
                VeldaLiaLog.i("No movement received from panic button during last ${movementControlTimeout}ms")
                notify(PanicButtonHandler.PanicButtonEvent.IMMOBILITY_DETECTED)
            } else {
                VeldaLiaLog.d("PanicButton has moved in last ${movementControlTimeout}ms")
                panicButtonMovementDetected = false
                notify(PanicButtonHandler.PanicButtonEvent.MOVEMENT_DETECTED)
            }
        }
        VeldaLiaLog.i("PanicButton activateMovementDetection done")
        movementControlTimer?.start()
    }

    fun deactivateMovementDetection() {
        VeldaLiaLog.d("deactivateMovementDetection")
        // Recomputes the trigger byte, then stops and clears the movement timer if one is running.
        enableOrDisableMode()
        if (movementControlTimer != null) {
            movementControlTimer?.stop()
            movementControlTimer = null
            VeldaLiaLog.d("PanicButton deactivateMovementDetection done")
        }
    }

    // --------------------------------------------------
    //
    //              State machine part
    //
    // --------------------------------------------------

    /**
     * Leaves the current state of the given device and enters the requested one
     */
    fun goToState(deviceAddress: String, state: PBState) {
        var newPBState = PBBaseState()
        val pbBaseState = pbStateList.firstOrNull { it.deviceAddress == deviceAddress }
        pbBaseState?.let {
            it.leavingState()
            VeldaLiaLog.d("Going to ${state.name}State")
            when (state) {

                PBState.BluetoothDisabled -> {
                    it.sendLogToServer(it.METHOD_TYPE_CHANGING_STATE, "PBBluetoothDisabledState", "")
                    newPBState = PBBluetoothDisabledState()
                    gattList.firstOrNull { gatt -> gatt.device.address == it.deviceAddress }?.let { gatt -> refreshVeldaLiaBluetoothDeviceInList(VeldaLiaBluetoothDevice(gatt.device, PBState.BluetoothDisabled)) }
                }
                PBState.Connecting -> {
                    it.sendLogToServer(it.METHOD_TYPE_CHANGING_STATE, "PBConnectingState", "")
                    newPBState = PBConnectingState()
                    gattList.firstOrNull { gatt -> gatt.device.address == it.deviceAddress }?.let { gatt -> refreshVeldaLiaBluetoothDeviceInList(VeldaLiaBluetoothDevice(gatt.device, PBState.Connecting)) }
                }
                // With multiple buttons allowed, a lost device becomes Disconnected. Either way
                // the published list shows it as Disconnected.
                PBState.DeviceLost -> {
                    if (AppConfiguration.canUseMultiplePanicButtons()) {
                        it.sendLogToServer(it.METHOD_TYPE_CHANGING_STATE, "PBDisconnectedState", "")
                        newPBState = PBDisconnectedState()
                    } else {
                        it.sendLogToServer(it.METHOD_TYPE_CHANGING_STATE, "PBDeviceLostState", "")
                        newPBState = PBDeviceLostState()
                    }
                    gattList.firstOrNull { gatt -> gatt.device.address == it.deviceAddress }?.let { gatt -> refreshVeldaLiaBluetoothDeviceInList(VeldaLiaBluetoothDevice(gatt.device, PBState.Disconnected)) }
                }
                PBState.Disconnected -> {
                    it.sendLogToServer(it.METHOD_TYPE_CHANGING_STATE, "PBDisconnectedState", "")
                    newPBState = PBDisconnectedState()
                    gattList.firstOrNull { gatt -> gatt.device.address == it.deviceAddress }?.let { gatt -> refreshVeldaLiaBluetoothDeviceInList(VeldaLiaBluetoothDevice(gatt.device, PBState.Disconnected)) }
                }
                PBState.Disconnecting -> {
                    it.sendLogToServer(it.METHOD_TYPE_CHANGING_STATE, "PBDisconnectingState", "")
                    newPBState = PBDisconnectingState()
                    gattList.firstOrNull { gatt -> gatt.device.address == it.deviceAddress }?.let { gatt -> refreshVeldaLiaBluetoothDeviceInList(VeldaLiaBluetoothDevice(gatt.device, PBState.Disconnecting)) }
                }
                PBState.Ready -> {
                    it.sendLogToServer(it.METHOD_TYPE_CHANGING_STATE, "PBReadyState", "")
                    newPBState = PBReadyState()
                    // The battery timer starts as soon as a button is Ready.
                    batteryTimer?.start()
                    gattList.firstOrNull { gatt -> gatt.device.address == it.deviceAddress }?.let { gatt -> refreshVeldaLiaBluetoothDeviceInList(VeldaLiaBluetoothDevice(gatt.device, PBState.Ready)) }
                }
                PBState.Scanning -> {
                    it.sendLogToServer(it.METHOD_TYPE_CHANGING_STATE, "PBScanningState", "")
                    newPBState = PBScanningState()
                }
                PBState.DeviceNotFound -> {
                    // As with DeviceLost, multi-button mode turns a not-found result into a
                    // Disconnected entry.
                    if (AppConfiguration.canUseMultiplePanicButtons()) {
                        it.sendLogToServer(it.METHOD_TYPE_CHANGING_STATE, "PBDisconnectedState", "")
                        newPBState = PBDisconnectedState()
                    } else {
                        it.sendLogToServer(it.METHOD_TYPE_CHANGING_STATE, "PBDeviceNotFoundState", "")
                        newPBState = PBDeviceNotFoundState()
                    }
                }
                PBState.Connected -> {
                    it.sendLogToServer(it.METHOD_TYPE_CHANGING_STATE, "PBConnectedState", "")
                    newPBState = PBConnectedState()
                    gattList.firstOrNull { gatt -> gatt.device.address == it.deviceAddress }?.let { gatt -> refreshVeldaLiaBluetoothDeviceInList(VeldaLiaBluetoothDevice(gatt.device, PBState.Connected)) }
                }
                PBState.DiscoveringServices -> {
                    it.sendLogToServer(it.METHOD_TYPE_CHANGING_STATE, "PBDiscoveringServicesState", "")
                    newPBState = PBDiscoveringServicesState()
                    gattList.firstOrNull { gatt -> gatt.device.address == it.deviceAddress }?.let { gatt -> refreshVeldaLiaBluetoothDeviceInList(VeldaLiaBluetoothDevice(gatt.device, PBState.DiscoveringServices)) }
                }
                PBState.InitializingMode -> {
                    it.sendLogToServer(it.METHOD_TYPE_CHANGING_STATE, "PBInitializingModeState", "")
                    // -1 marks the level unknown until onCharacteristicRead stores a reading.
                    batteryLevelMap[deviceAddress] = -1
                    newPBState = PBInitializingModeState()
                    gattList.firstOrNull { gatt -> gatt.device.address == it.deviceAddress }?.let { gatt -> refreshVeldaLiaBluetoothDeviceInList(VeldaLiaBluetoothDevice(gatt.device, PBState.InitializingMode)) }
                }
                PBState.ConnectionFailed -> {
                    it.sendLogToServer(it.METHOD_TYPE_CHANGING_STATE, "PBConnectionFailedState", "")
                    newPBState = PBConnectionFailedState()
                    gattList.firstOrNull { gatt -> gatt.device.address == it.deviceAddress }?.let { gatt -> refreshVeldaLiaBluetoothDeviceInList(VeldaLiaBluetoothDevice(gatt.device, PBState.ConnectionFailed)) }
                }
                else -> {
                    VeldaLiaLog.e("Unknown state")
                }
            }
        }

        pbStateList.removeAll { pb -> pb.deviceAddress == deviceAddress }
        // Disconnected and Scanning entries lose their address so deviceFound can match them for
        // any button. For example, device A going Disconnected is reported as ("", Disconnected).
        val newDeviceAddress = if (newPBState is PBDisconnectedState || newPBState is PBScanningState) {
            ""
        } else {
            deviceAddress
        }
        newPBState.deviceAddress = newDeviceAddress

        // Add the new state and go to
        pbStateList.add(newPBState)
        // initState runs after the entry is in pbStateList, so a lookup by address during
        // initState finds it.
        newPBState.initState()

        // If state can have multiple PB accept to go to Disconnected State
        if (AppConfiguration.canUseMultiplePanicButtons()) {
            // In multi-button mode, a Ready button is followed by an extra Disconnected entry with
            // an empty address, so deviceFound has an entry that can take another button.
            if (newPBState is PBReadyState) {
                // Start battery timer if it is the first one
                if (pbStateList.size == 1) {
                    batteryTimer?.start()
                }
                val pbDisconnectedState = PBDisconnectedState()
                pbStateList.add(pbDisconnectedState)
                pbDisconnectedState.initState()
            } else if (newPBState is PBDisconnectedState) {
                // Stop timer if all PB are disconnected
                if (pbStateList.size == 1) {
                    batteryTimer?.stop()
                }
            }
        } else {
            if (newPBState is PBReadyState) {
                batteryTimer?.start()
            } else if (newPBState is PBDisconnectedState || newPBState is PBDeviceLostState) {
                batteryTimer?.stop()
            }
        }
        notifyPBStatusChanged(newDeviceAddress)
    }

    private fun refreshVeldaLiaBluetoothDeviceInList(veldaLiaBluetoothDevice: VeldaLiaBluetoothDevice) {
        // Upserts by address, updating the existing entry in place. The list is then sorted
        // descending by the natural order of its states, and the whole list is published.
        val pb =  veldaLiaBluetoothDeviceList.firstOrNull { it.device.address == veldaLiaBluetoothDevice.device.address }
        if (pb != null) {
            pb.device = veldaLiaBluetoothDevice.device
            pb.state = veldaLiaBluetoothDevice.state
        } else {
            veldaLiaBluetoothDeviceList.add(veldaLiaBluetoothDevice)
        }

        if (veldaLiaBluetoothDeviceList.size > 1) {
            veldaLiaBluetoothDeviceList.sortByDescending { it.state }
        }

        notify(PanicButtonHandler.PanicButtonEvent.BLUETOOTH_DEVICE_LIST_REFRESHED, veldaLiaBluetoothDeviceList)
    }

    private fun notifyPBStatusChanged(deviceAddress: String) {
        // STATUS_CHANGED is sent only if an entry with that address exists. If the trigger byte is
        // 0, the device list is also emptied and published empty.
        pbStateList.firstOrNull{ it.deviceAddress == deviceAddress }?.let {
            notify(PanicButtonHandler.PanicButtonEvent.STATUS_CHANGED, Pair(deviceAddress, it.state))
        }

        if (!isPanicButtonTriggerModeEnabled()) {
            veldaLiaBluetoothDeviceList.clear()
            notify(PanicButtonHandler.PanicButtonEvent.BLUETOOTH_DEVICE_LIST_REFRESHED, veldaLiaBluetoothDeviceList)
        }
    }

    fun enableOrDisableMode() {
        // States are told only when the computed byte differs from the stored one.
        if (computeInitButtonParam()) {
            triggerModeChanged(initButtonParam[0])
        }
    }

    fun isPanicButtonTriggerModeEnabled(): Boolean {
        // True for any non-zero trigger byte, that is, for at least one panic button trigger mode.
        return initButtonParam[0].toInt() != 0
    }

    fun newDeviceAccepted() {
        // Every state entry is told the user accepted the new device, whatever its address.
        acceptNewDevice()
    }

    private fun acceptNewDevice() {
        pbStateList.toTypedArray().forEach {
            it.onNewDeviceAcceptedbyUser()
        }
    }

    @SuppressLint("MissingPermission")
    fun isBluetoothEnabled(): Boolean {
        // Asks BluetoothHandler whether the adapter is on.
        return bluetoothHandler.isBluetoothOn()
    }

    fun getBattery(deviceAddress: String): Int {
        // An empty address falls back to the first kept GATT. With no GATT kept, the lookup finds
        // nothing and -1 is returned.
        val deviceAddressToUse = if (deviceAddress.isEmpty()) {
            gattList.firstOrNull()?.device?.address
        } else {
            deviceAddress
        }

        return batteryLevelMap[deviceAddressToUse] ?: -1
    }

    fun getBatteryLevelCategory(deviceAddress: String): PBBatteryLevelCategory {
        // The category is derived from getBattery, so an unknown level (-1) is passed on as -1.
        return PBBatteryLevelCategory.getFromBatteryLevel(getBattery(deviceAddress))
    }

    // --------------------------------------------------
    //
    //              State transitions part
    //
    // --------------------------------------------------

    private fun deviceFound(deviceAddress: String) {
        // Takes the first entry whose address matches or is empty. With entries [Ready A,
        // Disconnected ""], finding B picks the empty entry, while finding A picks Ready A.
        val pbState = pbStateList.firstOrNull{ it.deviceAddress == deviceAddress || it.deviceAddress.isEmpty() }
        pbState?.onDeviceFound(deviceAddress)
    }

    private fun connectionClosed(deviceAddress: String) {
        // Only the entry with exactly this address is informed. Callbacks for unknown addresses
        // are dropped, as they are in the other transition helpers below.
        val pbState = pbStateList.firstOrNull{ it.deviceAddress == deviceAddress}
        pbState?.onDeviceConnectionClosed()
    }

    private fun connectionSuccess(deviceAddress: String) {
        // A successful connection is routed only to the entry that already carries this address.
        val pbState = pbStateList.firstOrNull{ it.deviceAddress == deviceAddress}
        pbState?.onDeviceConnectionSuccess()
    }

    private fun onBatteryLevelAcquired(deviceAddress: String) {
        val pbState = pbStateList.firstOrNull{ it.deviceAddress == deviceAddress}
        pbState?.onBatteryLevelAcquired()
    }

    private fun onTimerFired(deviceAddress: String) {
        // Acts only while the address still has a handler in timerHandlerMap. The map entry is not
        // removed after firing, so stopTimer still clears it later.
        timerHandlerMap[deviceAddress]?.run {
            AlertNotifier.logValue("onTimerFired : ", deviceAddress)
            pbStateList.firstOrNull{ it.deviceAddress == deviceAddress}?.onTimerFired()
        }
    }

    private fun triggerModeChanged(param: Byte) {
        // A copied array is iterated, since states may call goToState and change pbStateList while
        // looping.
        pbStateList.toTypedArray().forEach {
            it.onPBTriggerModeChanged(param)
        }
    }

    private fun onServiceListDiscovered(deviceAddress: String) {
        val pbState = pbStateList.firstOrNull{ it.deviceAddress == deviceAddress}
        pbState?.onServicesDiscovered()
    }

    private fun onDescriptorWriteReceived(deviceAddress: String, descriptor: BluetoothGattDescriptor, status: Int) {
        val pbState = pbStateList.firstOrNull{ it.deviceAddress == deviceAddress}
        pbState?.onDescriptorWrite(descriptor, status)
    }

    // --------------------------------------------------
    //
    //              Bluetooth handler part
    //
    // --------------------------------------------------

    private fun bluetoothModeChanged(bluetoothEnabled: Boolean) {
        // Every state entry is told the new adapter status, using a copied array as in
        // triggerModeChanged.
        pbStateList.toTypedArray().forEach {
            it.onBluetoothStatus(bluetoothEnabled)
        }
    }

    @SuppressLint("MissingPermission")
    override fun onBluetoothDeviceEvent(bluetoothDeviceEvent: BluetoothDeviceEvent) {
        // The GATT is matched by device name. Events are ignored when there is no state entry for
        // that device or the entry is Disconnected.
        gattList.firstOrNull{ it.device.name == bluetoothDeviceEvent.deviceName }?.let { bluetoothGatt ->

            val pb = pbStateList.firstOrNull { it.deviceAddress == bluetoothGatt.device.address }

            if (pb != null && pb.state != PBState.Disconnected) {
                if (bluetoothDeviceEvent.deviceName.isEmpty()) {
                    // With an empty event name, a device that is still bonded is left alone. An
                    // unbonded one is reported to the gateway log and treated as closed.
                    if (bluetoothGatt.device.bondState == BluetoothDevice.BOND_BONDED) {
                        VeldaLiaLog.d("Device still bonded, Nothing to do")
                    } else {
                        // Not bonded anymore: the connection is considered closed
                        VeldaLiaLog.d("Connection closed")
                        gatewayClientHandler.sendMessage(MsgClientLogReq().apply {
                            tag1(PanicButtonManager::class.simpleName)
                            tag2("onBluetoothDeviceEvt - ")
                            tag3("BluetoothDeviceEvent device is null and panic button not bonded - We consider the connection closed")
                        })
                        connectionClosed(bluetoothGatt.device.address)
                    }
                } else {
                    when(bluetoothDeviceEvent.event) {
                        // With a named event, only an ACL disconnect closes the connection. Other
                        // events are ignored.
                        BluetoothDevice.ACTION_ACL_DISCONNECTED -> connectionClosed(bluetoothGatt.device.address)
                    }
                }
            }
        }
    }

    @SuppressLint("MissingPermission")
    override fun onBLEScanResult(scanResult: ScanResult) {
        // Results are used only while the first entry of pbStateList is in the scanning state, and
        // only for devices whose name contains V.ALRT.
        if (getPBStatus().isScanningState()) {
            val device = scanResult.device
            if (device?.name != null && device.name.contains("V.ALRT")) {
                // With a single panic button allowed, any other button than the saved one is only flagged;
                // the listeners hear it through the status of the entry that is scanning (the saved one's)
                if (!AppConfiguration.canUseMultiplePanicButtons() && device.address != VeldaLiaSettingsProxy.panicButtonAddress() && VeldaLiaSettingsProxy.panicButtonAddress().isNotEmpty()) {
                    anotherPanicButtonFound = true
                    notifyPBStatusChanged(pbStateList.firstOrNull()?.deviceAddress ?: "")
                    return
                }
                deviceFound(device.address)
            }
        }
    }

    override fun onBluetoothStatusChanged() {
        // Reads the adapter status from BluetoothHandler and passes it to every state.
        bluetoothModeChanged(bluetoothHandler.isBluetoothOn())
    }

    fun getPBStatus(): PBState {
        // Reflects only the first entry of pbStateList. An empty list reads as Disconnected.
        return pbStateList.firstOrNull()?.state ?: PBState.Disconnected
    }
}
