/*
 * Confirm action of the paired-wristband dialog. It clears the saved wristband by saving null,
 * records the unpairing, then runs onDismiss.
 */
package app.ui.dialogs

import fr.sytabex.appelles.wristband.ui.viewmodels.paireddevices.PairedWristbandViewModel

class PairedDialogDismissAction(
    val viewModel: PairedWristbandViewModel,
    val onDismiss: () -> Unit,
) : () -> Unit {
    override operator fun invoke() {
        viewModel.wristbandStore.saveWristband(null)
        viewModel.analyticsService.trackBraceletUnpaired()
        onDismiss()
    }
}
