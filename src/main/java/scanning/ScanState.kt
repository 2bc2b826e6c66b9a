package scanning

import androidx.lifecycle.MutableLiveData

/**
 * The wristband scanner's state, published as its own value after each change: scanning, the
 * Bluetooth adapter on, a wristband found (isLocationEnabled, as the scanner screen reads it) and
 * a connection in progress.
 */
class ScanState : MutableLiveData<ScanState>() {
    var scanning = false
    var bluetoothEnabled = false
    var isLocationEnabled = false
    var isConnecting = false

    fun publish(state: ScanState) {
        value = state
    }
}
