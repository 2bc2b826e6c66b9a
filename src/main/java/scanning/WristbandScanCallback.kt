/*
 * Feeds scan results into the view model's WristbandScanFilter and reports the first find or a
 * failure through the shared ScanState.
 */
package scanning

import fr.sytabex.appelles.wristband.ui.viewmodels.scanner.WristbandScannerViewModel
import no.nordicsemi.android.support.v18.scanner.ScanCallback
import no.nordicsemi.android.support.v18.scanner.ScanResult

/** Hands the scan's results to the view model's filter; a failed scan is no longer scanning. */
class WristbandScanCallback(private val viewModel: WristbandScannerViewModel) : ScanCallback() {
    override fun onScanResult(callbackType: Int, result: ScanResult) {
        // A single result goes through the batch path, so both paths share one rule.
        onBatchScanResults(listOf(result))
    }

    override fun onBatchScanResults(results: List<ScanResult>) {
        // map calls deviceDiscovered on every result before any is checked, so each match is
        // stored, including those after the first.
        val found = results.map { viewModel.scanFilter.deviceDiscovered(it) }.any { it }
        // Publishes only on the first find, not for every later match.
        if (found && !viewModel.scanState.isLocationEnabled) {
            viewModel.scanState.isLocationEnabled = true
            viewModel.scanState.publish(viewModel.scanState)
        }
    }

    override fun onScanFailed(errorCode: Int) {
        // Only scanning is cleared; found wristbands and the flags stay as they were.
        viewModel.scanState.scanning = false
        viewModel.scanState.publish(viewModel.scanState)
    }
}
