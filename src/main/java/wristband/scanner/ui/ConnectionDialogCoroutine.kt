/*
 * Shows or dismisses the wristband connection dialog according to showDialog, and keeps the shown
 * dialog in fragment.connectionDialog. The dialog's abort button runs AbortDeviceConnectionRef.
 * That resets the scan filter, scan state, stored wristband and checker, restarts scanning and
 * empties the device list. It then runs a new instance with showDialog false to close the dialog.
 */
package wristband.scanner.ui

import androidx.lifecycle.lifecycleScope
import fr.sytabex.appelles.wristband.ui.viewmodels.scanner.WristbandScannerViewModel
import wristband.worker.WristbandCheckerToggle

class ConnectionDialogCoroutine(
    val fragment: WristbandScannerFragment,
    val showDialog: Boolean
) {

    // Shows the connection dialog if requested and none is shown yet, otherwise dismisses it.
    operator fun invoke() {
        val fragmentManager = fragment.requireActivity().supportFragmentManager
        // A true request while a dialog is already stored does nothing, so repeated requests never
        // stack dialogs.
        if (showDialog && fragment.connectionDialog == null) {
            val dialog = ConnectionDialogFragment(AbortDeviceConnectionRef(fragment))
            dialog.show(fragmentManager, "WristbandConnectionDialogFragment")
            fragment.connectionDialog = dialog
        } else if (!showDialog) {
            // Clearing the stored reference lets a later true request create a fresh dialog.
            fragment.connectionDialog?.dismiss()
            fragment.connectionDialog = null
        }
    }

    /**
     * Reference to the fragment's abort of the device connection.
     */
    class AbortDeviceConnectionRef(
        val receiver: WristbandScannerFragment
    ) : () -> Unit {
        override operator fun invoke() {
            with(receiver) {
                with<WristbandScannerViewModel, Unit>(viewModel) {
                    scanFilter.clear()
                    scanState.isConnecting = false
                    // isConnecting is changed in place, so the same state object is published
                    // again to notify observers.
                    scanState.publish(scanState)
                    wristbandStore.saveWristband(null)
                    scheduler.execute(WristbandCheckerToggle.Params(false))
                    startScan()
                    with(devicesAdapter) {
                        devices = emptyList()
                        notifyDataSetChanged()
                    }
                    // Start the connection dialog coroutine. This will dismiss the connection dialog fragment.
                    val activityScope = receiver.lifecycleScope
                    // launchWhenStarted holds the dismissal until the fragment is at least
                    // STARTED, so the FragmentManager is not touched while it is stopped.
                    activityScope.launchWhenStarted {
                        ConnectionDialogCoroutine(
                            receiver,
                            false
                        ).invoke()
                    }
                }
            }
        }
    }
}
