/*
 * Keeps one process-wide instance that tracks the Bluetooth adapter and audio state, runs a shared
 * BLE scan for registered handlers, and counts requests for Bluetooth SCO audio. get() creates the
 * instance lazily, and init() registers broadcast receivers whose callbacks recompute
 * bluetoothStatus, restart the scan and pass device connection events to notify. Handlers join and
 * leave the scan through startBLEScan and stopBLEScan, and while the list is non-empty a timer
 * periodically stops and restarts the scan. setSCOOn and setSCOOff share one counter: the first
 * request starts SCO, and when the count returns to zero a delay timer stops SCO later unless a
 * new request arrives first.
 */
package com.veldalia.bluetoothmgr

import valuedump.DumpValueFormatter

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Build
import android.os.ParcelUuid
import android.os.PowerManager

import com.veldalia.base.ManagerBase
import com.veldalia.bluetoothmgr.BluetoothHandler.BluetoothEvent
import com.veldalia.panicbutton.pbmanager.PBConstants
import com.veldalia.settings.AppConfiguration
import com.veldalia.settings.VeldaLiaSettingsProxy
import com.veldalia.utils.LightweightTimer
import com.veldalia.utils.PermissionUtils
import com.veldalia.utils.ReceiverHelper
import com.veldalia.utils.VeldaLiaAppContext
import com.veldalia.utils.VeldaLiaLog

import java.util.ArrayList
import java.util.Collections

class BluetoothManager : ManagerBase() {
    private var wakeLock: PowerManager.WakeLock? = null
    private var powerManager: PowerManager? = null
    /**
     * Count of setSCOOn calls not yet balanced by setSCOOff; it never goes below zero, and SCO is
     * started only on the step from 0 to 1.
     */
    private var numberOfHandlersRequestingSCOON = 0
    /**
     * Created at the end of init(); when it fires it stops SCO only if this counter is still zero.
     */
    private var scoOffDelayTimer: LightweightTimer? = null
    /**
     * Handlers that asked for BLE scanning; the scan runs while this list is non-empty, and each
     * handler appears at most once because startBLEScan checks contains first.
     */
    private var requestingBLEScanHandlerList = Collections.synchronizedList(ArrayList<BluetoothHandler>())
    /**
     * True while this manager has started SCO and not yet stopped it, so startBluetoothSco is
     * skipped when the counter returns to one before the off-timer fires.
     */
    private var bluetoothSCOActivated = false
    /**
     * Recomputed by refreshBluetoothState; through isBluetoothOn it gates startScan, stopScan and
     * setSCOOn.
     */
    private var bluetoothStatus = BluetoothStatus.OFF
    /**
     * Fires after maxScanPeriod to stop and restart the running scan; it is started for each new
     * handler and stopped when the last handler leaves.
     */
    private var restartScanTimer = LightweightTimer(maxScanPeriod) { onRestartScanTimer() }
    private var audioManager: AudioManager? = null
    /**
     * Registered in init() for adapter state changes and SCO audio state changes; each broadcast
     * re-reads the status and then restarts the scan so that the scan follows the adapter.
     */
    private val bluetoothBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            this@BluetoothManager.refreshBluetoothState()
            restartScan()
        }
    }
    /**
     * Registered in init() for the ACL connected, disconnect-requested and disconnected
     * broadcasts.
     */
    private val bluetoothAudioDeviceBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            this@BluetoothManager.onBluetoothDeviceStatusChanged(intent)
        }
    }
    /**
     * Every BLE scan result is passed to notify as a SCAN_RESULT event; the filters built in
     * startScan decide which advertisements reach this callback.
     */
    private val bleScanCallback: ScanCallback = object : ScanCallback() {
        @SuppressLint("MissingPermission")
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            this@BluetoothManager.notify(BluetoothEvent.SCAN_RESULT, result)
        }
    }

    /**
     * Looked up from the system service on each read rather than cached; it is null when
     * configuration disallows the Bluetooth manager, when there is no context, or when the service
     * is not a BluetoothManager.
     */
    private val bluetoothAdapter: BluetoothAdapter?
        get() {
            if (AppConfiguration.canUseBluetoothManager()) {
                val bluetoothManager = VeldaLiaAppContext.getContext()?.getSystemService(Context.BLUETOOTH_SERVICE) as? android.bluetooth.BluetoothManager
                if (bluetoothManager != null) {
                    return bluetoothManager.adapter
                }
            }
            return null
        }

    @Synchronized
    private fun init() {
        VeldaLiaLog.i("BluetoothManager.init ...")
        powerManager = VeldaLiaAppContext.getContext()?.getSystemService(Context.POWER_SERVICE) as? PowerManager
        wakeLock = powerManager?.newWakeLock(1, "VeldaLia:BluetoothManagerWakeLock")
        val adp = this.bluetoothAdapter
        this.audioManager = VeldaLiaAppContext.audioManager

        // No adapter while the Bluetooth manager is meant to be used: Bluetooth is unsupported
        if (adp == null && AppConfiguration.canUseBluetoothManager()) {
            VeldaLiaLog.i("BluetoothManager.init : Bluetooth seems to be unsupported on this device")
            bluetoothStatus = BluetoothStatus.UNSUPPORTED
        } else {
            // Without an audio manager no receivers are registered and the status stays OFF; the
            // early return also leaves scoOffDelayTimer null, which setSCOOff and the timeout
            // handler report as an error.
            if (audioManager == null) {
                VeldaLiaLog.e("BluetoothManager.init : Error - Unable to retrieve the system Audio Manager context")
                return
            }
            // The context is fetched again before each registration, so a null context skips only
            // that registration.
            var context = VeldaLiaAppContext.getContext()
            context?.registerReceiver(this.bluetoothBroadcastReceiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
            context = VeldaLiaAppContext.getContext()
            context?.let { ReceiverHelper.registerReceiver(it, this.bluetoothBroadcastReceiver, IntentFilter("android.media.SCO_AUDIO_STATE_CHANGED")) }
            context = VeldaLiaAppContext.getContext()
            // One receiver is registered three times with separate filters, one per ACL action.
            context?.registerReceiver(this.bluetoothAudioDeviceBroadcastReceiver, IntentFilter("android.bluetooth.device.action.ACL_CONNECTED"))
            context = VeldaLiaAppContext.getContext()
            context?.registerReceiver(this.bluetoothAudioDeviceBroadcastReceiver, IntentFilter("android.bluetooth.device.action.ACL_DISCONNECT_REQUESTED"))
            context = VeldaLiaAppContext.getContext()
            context?.registerReceiver(this.bluetoothAudioDeviceBroadcastReceiver, IntentFilter("android.bluetooth.device.action.ACL_DISCONNECTED"))
            this.refreshBluetoothState()
        }
        // Reached on the unsupported path as well, but not after the audio-manager early return.
        scoOffDelayTimer = LightweightTimer(scoDelayTimerTimeOut) { handleScoOffDelayTimeout(this) }
        VeldaLiaLog.d("Bluetooth Status : $bluetoothStatus")
        VeldaLiaLog.i("BluetoothManager.init done")
    }

    @SuppressLint("MissingPermission")
    private fun onBluetoothDeviceStatusChanged(intent: Intent) {
        val action = intent.action
        val device = intent.getParcelableExtra<BluetoothDevice>("android.bluetooth.device.extra.DEVICE")
        device?.let {
            val event = BluetoothDeviceEvent(device.name ?: "", action ?: "")
            this.notify(BluetoothEvent.DEVICE_STATUS_CHANGED, event)
        }
    }

    /**
     * Priority order: an active SCO link, then A2DP, gives AUDIO_DEVICE_CONNECTED; otherwise ON
     * needs an enabled adapter in STATE_ON, else OFF. For example, an enabled adapter with A2DP on
     * yields AUDIO_DEVICE_CONNECTED, not ON. STATUS_CHANGED is sent on every call, even if the
     * status did not change.
     */
    private fun refreshBluetoothState() {
        if (AppConfiguration.canUseBluetoothManager()) {
            val adp = this.bluetoothAdapter
            bluetoothStatus = if (audioManager != null && (audioManager?.isBluetoothScoOn() == true))
                BluetoothStatus.AUDIO_DEVICE_CONNECTED
            else if (audioManager != null && (audioManager?.isBluetoothA2dpOn() == true))
                BluetoothStatus.AUDIO_DEVICE_CONNECTED
            else if (adp != null && adp.isEnabled && adp.state == BluetoothAdapter.STATE_ON)
                BluetoothStatus.ON
            else BluetoothStatus.OFF
            this.notify(BluetoothEvent.STATUS_CHANGED)
        }
    }

    private fun onRestartScanTimer() {
        this.restartScan()
    }

    @Synchronized
    private fun restartScan() {
        this.stopScan()
        if (!requestingBLEScanHandlerList.isEmpty()) {
            this.startScan()
        }
    }

    @SuppressLint("MissingPermission")
    @Synchronized
    private fun startScan() {
        VeldaLiaLog.v("Start Scanning")
        if (isBluetoothOn) {
            if (wakeLock != null) {
                wakeLock!!.acquire()
            }
            val adp = bluetoothAdapter
            val bleScanner = adp?.bluetoothLeScanner
            val filters: MutableList<ScanFilter> = ArrayList()
            val settings = ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build()
            // From Android 8.1 on, the scan matches manufacturer data for APPLE_MANUFACTURER_ID
            // with an empty data array, the Eddystone service UUID, the SERVICE_ALERT service, and
            // the saved panic button address when one is set; earlier releases scan with an empty
            // filter list.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                VeldaLiaLog.d("Using a non-empty scan filter")
                var scanFilterBuilder = ScanFilter.Builder()
                    .setManufacturerData(APPLE_MANUFACTURER_ID, ByteArray(0)).build()
                filters.add(scanFilterBuilder)
                scanFilterBuilder = ScanFilter.Builder().setServiceUuid(EDDYSTONE_SERVICE_ID).build()
                filters.add(scanFilterBuilder)
                scanFilterBuilder = ScanFilter.Builder()
                    .setServiceUuid(ParcelUuid.fromString(PBConstants.SERVICE_ALERT.toString())).build()
                filters.add(scanFilterBuilder)
                if (VeldaLiaSettingsProxy.panicButtonAddress().isNotEmpty()) {
                    scanFilterBuilder = ScanFilter.Builder()
                        .setDeviceAddress(VeldaLiaSettingsProxy.panicButtonAddress()).build()
                    filters.add(scanFilterBuilder)
                }
            } else {
                VeldaLiaLog.d("Using no scan filter since this is pre-8.1")
            }
            // Without a context or the permission, the scan is silently not started;
            // bluetoothPermissionEnabled restarts it later.
            VeldaLiaAppContext.getContext()?.let {
                if (PermissionUtils.isBluetoothPermissionGranted(it)) {
                    bleScanner?.startScan(filters, settings, this.bleScanCallback)
                }
            }
        }
    }

    /**
     * Restarts the scan that startScan skipped for lack of permission, but only if some handler is
     * waiting.
     */
    fun bluetoothPermissionEnabled() {
        if (!requestingBLEScanHandlerList.isEmpty()) {
            this.restartScan()
        }
    }

    val isBluetoothHeadsetConnected: Boolean
        get() = this.bluetoothStatus == BluetoothStatus.AUDIO_DEVICE_CONNECTED

    /**
     * A connected audio device also counts as on, because refreshBluetoothState checks that status
     * before ON.
     */
    val isBluetoothOn: Boolean
        get() = bluetoothStatus == BluetoothStatus.ON || bluetoothStatus == BluetoothStatus.AUDIO_DEVICE_CONNECTED

    /**
     * Only on Samsung devices with a pending scan request is the scan restarted when the screen
     * turns off.
     */
    fun screenIsOff() {
        if (!this.requestingBLEScanHandlerList.isEmpty() && Build.MANUFACTURER.equals("samsung", ignoreCase = true))
        {
            VeldaLiaLog.d("Screen is off : Restart scan")
            this.restartScan()
        }
    }

    /**
     * Decrements the request count, clamped at zero. Reaching zero restarts the off-delay timer
     * instead of stopping SCO at once: for example, the count goes from 1 to 0 and starts a 10000
     * ms wait, and a setSCOOn within that wait stops the timer and keeps SCO running.
     */
    fun setSCOOff() {
        if (audioManager == null) {
            VeldaLiaLog.e("BluetoothManager.setSCOOff - error  : The audio manager is null. It should not !!!")
        } else {
            if (this.numberOfHandlersRequestingSCOON > 0) {
                this.numberOfHandlersRequestingSCOON--
            } else {
                this.numberOfHandlersRequestingSCOON = 0
            }
            DumpValueFormatter.dump("BluetoothManager.setSCOOff - numberOfHandlersRequestingSCOON = ", this.numberOfHandlersRequestingSCOON)
            if (this.numberOfHandlersRequestingSCOON == 0) {
                if (scoOffDelayTimer != null) {
                    VeldaLiaLog.v("BluetoothManager.setSCOOff - Start SCO STOP Timer")
                    scoOffDelayTimer?.stop()
                    scoOffDelayTimer?.start()
                } else {
                    VeldaLiaLog.e("BluetoothManager.setSCOOff - The SCO STOP Timer is null. It should not !!")
                }
            }
        }
    }

    /**
     * Ignored when Bluetooth is not on. Each call adds one request, and only the call that takes
     * the count from 0 to 1 starts SCO (if it is not already active) and cancels a pending
     * off-timer.
     */
    fun setSCOOn() {
        if (this.audioManager == null) {
            VeldaLiaLog.e("BluetoothManager.setSCOOn - error  : The audio manager is null. It should not !!!")
        } else if (this.isBluetoothOn) {
            DumpValueFormatter.dump("BluetoothManager.setSCOOn - mBTSCORequestCounter = ", ++this.numberOfHandlersRequestingSCOON)
            if (this.numberOfHandlersRequestingSCOON == 1) {
                VeldaLiaLog.v("BluetoothManager.setSCOOn - START BLUETOOTH SCO")
                if (!this.bluetoothSCOActivated) {
                    try {
                        audioManager?.startBluetoothSco()
                    } catch (e: NullPointerException) {
                        VeldaLiaLog.e("Failed to start bluetooth SCO. This is probably because no bluetooth headset is currently connected. For bluetooth recording to work in Android 5.0, a headset must be already connected at the beginning of the alert.")
                        return
                    }
                    this.bluetoothSCOActivated = true
                }
                scoOffDelayTimer?.stop()
            }
        }
    }

    /**
     * A handler that is already in the list is ignored; each new handler restarts the periodic
     * timer and the scan, so the scan filters are rebuilt.
     */
    fun startBLEScan(handler: BluetoothHandler) {
        VeldaLiaLog.i("startBLEScan")
        if (!requestingBLEScanHandlerList.contains(handler)) {
            requestingBLEScanHandlerList.add(handler)
            restartScanTimer.start()
            this.restartScan()
        }
    }

    @Synchronized
    fun stopBLEScan(handler: BluetoothHandler) {
        requestingBLEScanHandlerList.remove(handler)
        if (requestingBLEScanHandlerList.isEmpty()) {
            restartScanTimer.stop()
            this.stopScan()
        }
    }

    @SuppressLint("MissingPermission")
    @Synchronized
    fun stopScan() {
        try {
            if (wakeLock != null) {
                wakeLock!!.release()
            }
        } catch (e: Exception) {
            VeldaLiaLog.e(e.toString())
        }
        if (this.isBluetoothOn) {
            VeldaLiaLog.v("Stop Scanning")
            val adp = this.bluetoothAdapter
            val bleScanner = adp?.bluetoothLeScanner
            VeldaLiaAppContext.getContext()?.let {
                if (PermissionUtils.isBluetoothPermissionGranted(it)) {
                    bleScanner?.stopScan(this.bleScanCallback)
                }
            }
        }
    }

    /**
     * UNSUPPORTED is set only by init, when configuration allows the manager but no adapter
     * exists.
     */
    enum class BluetoothStatus {
        OFF,
        ON,
        AUDIO_DEVICE_CONNECTED,
        UNSUPPORTED
    }

    companion object {
        /**
         * The single shared instance, created by instantiate() on the first get().
         */
        private var instance: BluetoothManager? = null
        val EDDYSTONE_SERVICE_ID: ParcelUuid = ParcelUuid.fromString("0000FEAA-0000-1000-8000-00805F9B34FB")
        const val APPLE_MANUFACTURER_ID = 76
        private const val bluetoothHeadSetStateChangedAction = "android.bluetooth.headset.action.STATE_CHANGED"
        /**
         * Delay between the last setSCOOff and stopping SCO.
         */
        private const val scoDelayTimerTimeOut = 10000
        /**
         * Twenty minutes in milliseconds between forced scan restarts.
         */
        private const val maxScanPeriod = 20 * 60 * 1000

        @JvmStatic
        private fun instantiate() {
            if (instance == null) {
                VeldaLiaLog.w("Instantiate BluetoothManager")
                instance = BluetoothManager()
                instance?.init()
            } else {
                VeldaLiaLog.e("BluetoothManager.instantiate : instance already existing")
            }
        }

        @JvmStatic
        fun get(): BluetoothManager {
            if (instance == null) {
                instantiate()
            }
            return instance!!
        }

        @JvmStatic
        fun isInstantiated(): Boolean {
            return instance != null
        }

        /**
         * Runs when the SCO off timer fires. It stops SCO only if no request arrived during the
         * delay and this manager had started SCO; otherwise SCO stays on.
         */
        private fun handleScoOffDelayTimeout(bluetoothManager: BluetoothManager) {
            if (bluetoothManager.scoOffDelayTimer != null && bluetoothManager.audioManager != null) {
                bluetoothManager.scoOffDelayTimer?.stop()
                if (bluetoothManager.numberOfHandlersRequestingSCOON == 0 && bluetoothManager.bluetoothSCOActivated) {
                    VeldaLiaLog.v("SCO Off Delay Timeout - STOP BLUETOOTH SCO")
                    bluetoothManager.audioManager?.stopBluetoothSco()
                    bluetoothManager.bluetoothSCOActivated = false
                } else {
                    VeldaLiaLog.v("SCO Off Delay Timeout - No need to stop BLUETOOTH SCO")
                }
            } else {
                VeldaLiaLog.w("SCO Off Delay Timeout - the timer is null. It should not !!")
            }
        }
    }
}
