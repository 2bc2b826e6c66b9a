/*
 * Turns BLE beacon frames into fall, battery and life events for a shoe whose four-character
 * identifier is stored in settings. onBLEScanResult checks and slices each frame, then hands a
 * ParadeEvent to onNewParadeEvent. For the stored shoe, that method raises an SOS alert on falls,
 * updates the battery state, records timestamps and notifies listeners. Events from every shoe are
 * also counted per identifier and logged to the gateway, the first one at once and the rest in
 * batches when a 35-second timer fires. get() lazily builds the single instance, maps it as the
 * Bluetooth listener and starts or stops scanning according to the shoe-fall trigger mode.
 */
package com.veldalia.sostriggermgr.parade

import android.bluetooth.le.ScanResult

import com.veldalia.base.ManagerBase
import com.veldalia.bluetoothmgr.BluetoothHandler
import com.veldalia.bluetoothmgr.IBluetoothListener
import com.veldalia.gtwinterface.GatewayClientHandler
import com.veldalia.gtwinterface.messages.miscellaneous.MsgClientLogReq
import com.veldalia.settings.VeldaLiaSettingsProxy
import com.veldalia.sostriggermgr.SOSTriggerHandler
import com.veldalia.sostriggermgr.TriggerMode
import com.veldalia.utils.LightweightTimer
import com.veldalia.utils.VeldaLiaLog
import com.veldalia.utils.extensions.hexToString

import java.util.Date

import kotlin.time.Duration.Companion.seconds

class ParadeManager : ManagerBase(), IBluetoothListener {

    // region Members

    private val bluetoothHandler = BluetoothHandler()
    private val sosTriggerHandler = SOSTriggerHandler()
    private val gatewayClientHandler = GatewayClientHandler()

    private var lastAlertParadeEvent: ParadeEvent? = null
    /**
     * Keyed by the four-character identifier of any shoe heard, not only the stored one. Each
     * entry holds the latest event and how many events arrived since the last flush, counting the
     * one already logged immediately.
     */
    private var paradeEvents = mutableMapOf<String, Pair<ParadeEvent, Int>>()
    /**
     * Incremented before each log message, so the first message gets local id 1 and each later one
     * a new id.
     */
    private var logLocalId = 0

    /**
     * Changed only by battery frames from the stored shoe, and reset by removeShoe.
     */
    var paradeBattery: ParadeBatteryLevel = ParadeBatteryLevel.UNKNOWN
        private set

    /**
     * Sends one log per identifier with its latest event and count, then empties the map so the
     * next event from any shoe is again logged at once and restarts the timer. For example, five
     * frames from shoe AB12 inside one window give one immediate log and then one log with
     * numberOfEventsReceived:5.
     */
    private val sendServerLogTimer: LightweightTimer = LightweightTimer(PARADE_TIMER_DELAY, {
        for (paradeEvent in paradeEvents) {
            sendLogToServer(paradeEvent.value.first, paradeEvent.value.second)
        }
        paradeEvents.clear()
    })

    val paradeIdentifier: String
        get() {
            val paradeBeackdID = VeldaLiaSettingsProxy.paradeIdentifier()
            return paradeBeackdID
        }

    val lastParadeEventDateTime: Long
        get() = VeldaLiaSettingsProxy.lastParadeEventDateTime()

    val lastParadeAlertEventDateTime: Long
        get() = VeldaLiaSettingsProxy.lastParadeAlertEventDateTime()

    /**
     * Keeps the last four characters in uppercase, so "abcdef12" becomes "EF12". A value of four
     * characters or fewer is only uppercased, so "ab1" becomes "AB1".
     */
    private fun getLastFourDigitsFromParadeIdentifier(paradeIdentifier: String) : String {
        return if (paradeIdentifier.length > 4) {
            paradeIdentifier.substring(paradeIdentifier.length - 4).uppercase()
        }
        else {
            paradeIdentifier.uppercase()
        }
    }

    // endregion

    // region Initialization

    @Synchronized
    private fun init() {
        // Runs once from instantiate, before enableOrDisableMode, so this listener is mapped
        // before any scan is started.
        bluetoothHandler.registerHandler()
        bluetoothHandler.mapCallbackInterface(this)
    }

    // endregion

    // region Private methods

    private fun onNewParadeEvent(paradeEvent: ParadeEvent) {
        // Only the stored shoe's events raise alerts, change the battery state, update timestamps
        // and notify listeners. Other shoes' events still reach the log counting below.
        if (paradeEvent.paradeIdentifier == VeldaLiaSettingsProxy.paradeIdentifier()) {
            when (paradeEvent.type) {
                ParadeEvent.Type.FALL -> {
                    lastAlertParadeEvent = paradeEvent
                    // use only for alerts fall events
                    VeldaLiaSettingsProxy.lastParadeAlertEventDateTime(paradeEvent.dateTime)
                    sosTriggerHandler.startAlert(TriggerMode.CONNECTED_SHOE_FALL)
                }
                ParadeEvent.Type.BATTERY -> {
                    // A battery byte equal to PARADE_LOW_BATTERY_BYTE_VALUE (1) gives LOW, and any
                    // other byte, including 0, gives HIGH. Battery frames built in onBLEScanResult
                    // always carry a byte, so they never lead to UNKNOWN here.
                    paradeBattery = when (paradeEvent.battery) {
                        null -> ParadeBatteryLevel.UNKNOWN
                        PARADE_LOW_BATTERY_BYTE_VALUE -> ParadeBatteryLevel.LOW
                        else -> ParadeBatteryLevel.HIGH
                    }
                }
                else -> {}
            }

            // Every event type, LIFE included, refreshes the last event time, while only FALL
            // refreshes the alert time above.
            VeldaLiaSettingsProxy.lastParadeEventDateTime(paradeEvent.dateTime)
            notify(ParadeHandler.ParadeHandlerEvent.NEW_EVENT, paradeEvent)
        }

        // A missing entry means this identifier has not been heard since the last timer flush.
        val paradeEventRange = paradeEvents[paradeEvent.paradeIdentifier]
        if (paradeEventRange == null) {
            paradeEvents[paradeEvent.paradeIdentifier] = Pair(paradeEvent, 1)
            // send log immediatly only first response
            sendLogToServer(paradeEvent)
            sendServerLogTimer.start()
        }
        else {
            paradeEvents[paradeEvent.paradeIdentifier] = Pair(paradeEvent, paradeEventRange.second + 1)
        }
    }

    /**
     * numberOfEvents keeps its default of 1 for the immediate log. Fall messages leave the count
     * out and report fallCount instead. Any other event type is sent without tag3.
     */
    private fun sendLogToServer(paradeEvent: ParadeEvent, numberOfEvents: Int = 1) {
        logLocalId++
        val msg = MsgClientLogReq()
        msg.tag1("Parade")
        msg.tag2("New Event")
        when (paradeEvent.type) {
            ParadeEvent.Type.FALL ->
                msg.tag3("type:Fall;deviceId:${paradeEvent.paradeIdentifier};fallCount:${paradeEvent.fallCount};userDeviceId:${VeldaLiaSettingsProxy.paradeIdentifier()}")

            ParadeEvent.Type.BATTERY ->
                msg.tag3("type:Battery;deviceId:${paradeEvent.paradeIdentifier};battery:${paradeEvent.battery};userDeviceId:${VeldaLiaSettingsProxy.paradeIdentifier()};numberOfEventsReceived:$numberOfEvents")

            ParadeEvent.Type.LIFE ->
                msg.tag3("type:Life;deviceId:${paradeEvent.paradeIdentifier};userDeviceId:${VeldaLiaSettingsProxy.paradeIdentifier()};numberOfEventsReceived:$numberOfEvents")

            else -> {}
        }
        msg.localId(logLocalId)
        gatewayClientHandler.sendMessage(msg)
    }

    private fun setNewParadeIdentifier(paradeIdentifier: String) {
        // Storing a different identifier zeroes both timestamps so values from the previous shoe
        // are not shown. Storing the same value again keeps them.
        if (paradeIdentifier != VeldaLiaSettingsProxy.paradeIdentifier()) {
            VeldaLiaSettingsProxy.paradeIdentifier(paradeIdentifier)
            VeldaLiaSettingsProxy.lastParadeEventDateTime(0)
            VeldaLiaSettingsProxy.lastParadeAlertEventDateTime(0)
        }
    }

    // endregion

    // region Public methods

    fun enableOrDisableMode() {
        // Scanning depends only on the shoe-fall mode; the immobility mode is not checked here.
        if (sosTriggerHandler.isTriggerModeEnabled(TriggerMode.CONNECTED_SHOE_FALL)) {
            bluetoothHandler.startBLEScan()
            notify(ParadeHandler.ParadeHandlerEvent.ACTIVATION_STATUS, true)
        }
        else {
            bluetoothHandler.stopBLEScan()
            notify(ParadeHandler.ParadeHandlerEvent.ACTIVATION_STATUS, false)
        }
    }

    fun setParadeIdentifier(paradeIdentifier: String): Boolean {
        // accepts an empty or 4-char identifier, or a full identifier from which the last 4 chars are kept
        return when {
            // Order matters: 1 to 3 characters are rejected first, an empty value clears the shoe,
            // 4 characters are stored in uppercase, and a longer value is accepted only with the
            // expected prefix and reduced to its last 4 characters in uppercase.
            paradeIdentifier.count() in 1..3 -> false
            paradeIdentifier.count() == 0 -> {
                setNewParadeIdentifier(paradeIdentifier)
                true
            }
            paradeIdentifier.count() == 4 -> {
                setNewParadeIdentifier(paradeIdentifier.uppercase())
                true
            }
            // A value of five or more characters without this prefix falls through to false and
            // leaves settings unchanged.
            paradeIdentifier.startsWith("70B3D59BE000", ignoreCase = true) -> {
                setNewParadeIdentifier(getLastFourDigitsFromParadeIdentifier(paradeIdentifier))
                true
            }
            else -> false
        }
    }

    fun removeShoe() {
        // Clearing through setParadeIdentifier zeroes the timestamps only when an identifier was
        // stored. The explicit zeroing below also covers the case where none was.
        setParadeIdentifier("")
        lastAlertParadeEvent = null
        paradeBattery = ParadeBatteryLevel.UNKNOWN
        VeldaLiaSettingsProxy.setTriggerModesDoNotShowAgainShoeFallTutorial(false)
        VeldaLiaSettingsProxy.lastParadeEventDateTime(0)
        VeldaLiaSettingsProxy.lastParadeAlertEventDateTime(0)
        // Both shoe trigger modes are turned off, so the shoe must be set again and a mode enabled
        // before alerts return.
        sosTriggerHandler.enableMode(TriggerMode.CONNECTED_SHOE_FALL, false)
        sosTriggerHandler.enableMode(TriggerMode.CONNECTED_SHOE_IMMOBILITY, false)
    }

    // endregion

    // region IBluetoothListener

    override fun onBLEScanResult(scanResult: ScanResult) {
        // A frame is accepted only if it has a scan record and manufacturer data under id 76 of at
        // least 23 bytes. The raw record must hold at least 43 bytes, and the hex form of
        // manufacturer bytes 2 to 17 must equal PARADE_I_BEACON_UUID.
        val scanRecord = scanResult.scanRecord ?: return
        // 76 is Apple's company identifier, used by iBeacon frames
        val manufacturerSpecificData = scanRecord.getManufacturerSpecificData(76)
        val recordBytes = scanRecord.bytes ?: return
        if (manufacturerSpecificData != null && manufacturerSpecificData.size >= 23
            && recordBytes.size >= 43
            && manufacturerSpecificData.copyOfRange(2, 18).hexToString == PARADE_I_BEACON_UUID) {
            val lastFourDigitsFromParadeIdentifier =
                getLastFourDigitsFromParadeIdentifier(recordBytes.copyOfRange(32, 42).hexToString)
            val frameIdentifier = recordBytes.copyOfRange(42, 43).hexToString
            val time = Date().time
            when (ParadeEvent.Type.fromValue(frameIdentifier)) {
                ParadeEvent.Type.FALL -> {
                    // The fall counter is byte 44, so shorter records are dropped without an event
                    // or log.
                    if (recordBytes.size < 45) {
                        return
                    }
                    val fallCount = recordBytes.copyOfRange(44, 45)[0]
                    // ignore repeated frames of an already handled fall
                    if (lastAlertParadeEvent?.fallCount == fallCount) {
                        return
                    }
                    // lastAlertParadeEvent is set only for the stored shoe. Frames from that shoe
                    // repeating the same fallCount therefore raise no second alert until the
                    // counter changes.
                    onNewParadeEvent(ParadeEvent(ParadeEvent.Type.FALL, lastFourDigitsFromParadeIdentifier, time, fallCount, null))
                    VeldaLiaLog.d("Parade fall Event, identifier: $lastFourDigitsFromParadeIdentifier, fallCount: ${fallCount.toInt()}")
                }
                ParadeEvent.Type.BATTERY -> {
                    // The battery value is byte 49, so records shorter than 50 bytes are dropped.
                    if (recordBytes.size < 50) {
                        return
                    }
                    val battery = recordBytes.copyOfRange(49, 50)[0]
                    onNewParadeEvent(ParadeEvent(ParadeEvent.Type.BATTERY, lastFourDigitsFromParadeIdentifier, time, null, battery))
                    VeldaLiaLog.d("Parade battery Event, identifier: $lastFourDigitsFromParadeIdentifier, battery: ${battery.toInt()}")
                }
                ParadeEvent.Type.LIFE -> {
                    onNewParadeEvent(ParadeEvent(ParadeEvent.Type.LIFE, lastFourDigitsFromParadeIdentifier, time, null, null))
                    VeldaLiaLog.d("Parade life Event, identifier: $lastFourDigitsFromParadeIdentifier")
                }
                // A frame type that fromValue does not recognise is only logged as an error; no
                // event is created.
                null -> VeldaLiaLog.e("Unknown Parade frame identifier: $frameIdentifier")
                else -> {}
            }
        }
    }

    // endregion

    enum class ParadeBatteryLevel {
        UNKNOWN, LOW, HIGH
    }

    // region Companion object

    companion object {
        private const val PARADE_I_BEACON_UUID = "DFE942FECFDF483890C507DBCAA8F620"
        private const val PARADE_LOW_BATTERY_BYTE_VALUE = 1.toByte()
        /**
         * 35 seconds converted to 35000 milliseconds, as the Int the timer takes.
         */
        private val PARADE_TIMER_DELAY = 35.seconds.inWholeMilliseconds.toInt()

        // region Members

        private var instance: ParadeManager? = null

        // endregion

        // region Functions

        @JvmStatic
        fun isInstantiated(): Boolean {
            return (instance != null)
        }

        @JvmStatic
        fun get(): ParadeManager {
            // The first call creates, initialises and activates the instance. Later calls return
            // the same object.
            if (instance == null) instantiate()

            return instance!!
        }

        @Suppress("UNUSED_CHANGED_VALUE")
        @JvmStatic
        private fun instantiate() {
            // A second call reaching this point only logs an error and keeps the existing
            // instance.
            if (instance == null) {
                VeldaLiaLog.w("Instantiate ParadeManager")
                instance = ParadeManager()
                instance?.init()
                instance?.enableOrDisableMode()
            }
            else {
                VeldaLiaLog.e("ParadeManager.instantiate : instance already existing")
            }
        }
// endregion
    }

    // endregion


}
