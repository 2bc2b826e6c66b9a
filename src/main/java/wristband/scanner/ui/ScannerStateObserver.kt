package wristband.scanner.ui

import androidx.activity.result.ActivityResultCallback

/**
 * Re-publishes the scan state once the permission request returns.
 */
class ScannerStateObserver(val fragment: WristbandScannerFragment) : ActivityResultCallback<Boolean> {
    override fun onActivityResult(isScanning: Boolean) {
        val scanState = fragment.viewModel.scanState
        // isScanning is ignored; the current scan state is handed back to h unchanged.
        scanState.publish(scanState)
    }
}
