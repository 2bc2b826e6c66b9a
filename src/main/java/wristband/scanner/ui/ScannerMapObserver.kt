package wristband.scanner.ui

import androidx.activity.result.ActivityResultCallback

/**
 * Re-publishes the scan state once the permissions request returns.
 */
class ScannerMapObserver(val fragment: WristbandScannerFragment) : ActivityResultCallback<Map<String, Boolean>> {
    override fun onActivityResult(status: Map<String, Boolean>) {
        val scanState = fragment.viewModel.scanState
        // The permission map is ignored; the same state goes back to h whatever was granted.
        scanState.publish(scanState)
    }
}
