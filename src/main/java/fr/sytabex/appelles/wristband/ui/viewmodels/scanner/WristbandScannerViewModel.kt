/*
 * Tracks and drives a Bluetooth LE scan for the wristband scanner screen through the Nordic compat
 * scanner. At construction it reads whether the default adapter is on, creates a ScanState with
 * that value, publishes it, and registers receivers for adapter state and location mode changes,
 * both given this view model. startScan and stopScan change the scanning flag in the shared
 * ScanState and publish it after each change. onCleared unregisters both receivers.
 */
package fr.sytabex.appelles.wristband.ui.viewmodels.scanner

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.content.IntentFilter
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat
import no.nordicsemi.android.support.v18.scanner.ScanSettings
import scanning.BluetoothStateReceiver
import scanning.LocationModeReceiver
import scanning.ScanState
import scanning.WristbandScanCallback
import scanning.WristbandScanFilter
import wristband.worker.WristbandCheckerScheduler
import app.wristband2.WristbandStore
import utils.ContextUtils
import java.util.UUID

class WristbandScannerViewModel(
    application: Application, val scheduler: WristbandCheckerScheduler,
    val wristbandStore: WristbandStore
) : AndroidViewModel(application) {

    private val bluetoothStateReceiver = BluetoothStateReceiver(this)
    private val locationModeReceiver = LocationModeReceiver(this)

    val scanFilter = WristbandScanFilter(
        UUID.fromString("0000fdf0-0000-1000-8000-00805f9b34fb"),
        listOf("App-Elles")
    )
    val scanState: ScanState

    init {
        // A device with no adapter gives null here, which the comparison turns into false.
        val wasEnabled = BluetoothAdapter.getDefaultAdapter()?.isEnabled == true

        ContextUtils.prepare(requireApplication())
        scanState = ScanState().apply {
            scanning = false
            bluetoothEnabled = wasEnabled
            publish(this)
        }

        requireApplication().registerReceiver(
            bluetoothStateReceiver,
            IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        )
        requireApplication().registerReceiver(
            locationModeReceiver,
            IntentFilter(LocationManager.MODE_CHANGED_ACTION)
        )
    }

    /**
     * Created after the init block runs. The same instance is passed to both startScan and
     * stopScan, so the scanner stops the scan it started.
     */
    val scanCallback = WristbandScanCallback(this)

    fun requireApplication(): Application = getApplication()

    /**
     * A second call while scanning is flagged returns early, so only one scan is started at a
     * time.
     */
    fun startScan() {
        val scanState = scanState

        if (scanState.scanning) return

        // The scanner gets no filters; results are delivered on the main thread.
        val scanSettings = ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
            .setReportDelay(500L).setUseHardwareBatchingIfSupported(false).build()
        BluetoothLeScannerCompat.getScanner().startScan(
            emptyList(),
            scanSettings,
            scanCallback,
            Handler(Looper.getMainLooper())
        )
        scanState.scanning = true
        scanState.publish(scanState)
    }

    fun stopScan() {
        val scanState = scanState

        // When Bluetooth is reported off, the scanner is not called and the scanning flag stays
        // true.
        if (scanState.scanning && scanState.bluetoothEnabled) {
            BluetoothLeScannerCompat.getScanner().stopScan(scanCallback)
            scanState.scanning = false
            scanState.publish(scanState)
        }
    }

    override fun onCleared() {
        super.onCleared()
        // These calls pair with the registrations in init, so the receivers live only as long as
        // this view model.
        requireApplication().unregisterReceiver(bluetoothStateReceiver)
        requireApplication().unregisterReceiver(locationModeReceiver)
    }
}
