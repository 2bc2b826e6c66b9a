/*
 * Keeps the scanner's shared ScanState in step with Bluetooth adapter broadcasts and republishes
 * it after each change that is handled.
 */
package scanning

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import fr.sytabex.appelles.wristband.ui.viewmodels.scanner.WristbandScannerViewModel

/** Follows the Bluetooth adapter: turning off stops the scan and drops the found wristbands. */
class BluetoothStateReceiver(private val viewModel: WristbandScannerViewModel) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val state = viewModel.scanState
        // A missing extra is read as STATE_OFF, so such an intent resets the state as a real
        // shutdown would.
        when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF)) {
            BluetoothAdapter.STATE_ON -> state.bluetoothEnabled = true
            BluetoothAdapter.STATE_TURNING_OFF, BluetoothAdapter.STATE_OFF -> {
                // stopScan runs only if the adapter was known to be on, so turning off followed by
                // off stops the scan once.
                if (state.bluetoothEnabled) viewModel.stopScan()
                state.bluetoothEnabled = false
                state.scanning = false
                viewModel.scanFilter.clear()
                // This flag marks a found wristband, so it is reset together with the cleared
                // list.
                state.isLocationEnabled = false
            }
            else -> return
        }
        // Reached only for on and off states; turning on and any other state return early without
        // publishing.
        state.publish(state)
    }
}
