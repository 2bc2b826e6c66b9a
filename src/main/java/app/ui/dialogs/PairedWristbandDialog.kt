/*
 * Shows a confirmation dialog about the paired wristband, using the shared text slots and
 * semantics objects. Only the confirm button unpairs, through PairedDialogDismissAction. Cancel,
 * back and outside taps call onDismiss alone, so the stored wristband stays in place.
 */
package app.ui.dialogs

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.hilt.navigation.compose.hiltViewModel
import fr.sytabex.appelles.wristband.ui.viewmodels.paireddevices.PairedWristbandViewModel

/**
 * viewModel defaults to the Hilt-provided instance. The confirm action reads its wristbandStore
 * and analyticsService only when clicked.
 */
@Composable
fun PairedWristbandDialog(
    modifier: Modifier = Modifier,
    viewModel: PairedWristbandViewModel =
        hiltViewModel(),
    onDismiss: () -> Unit
) {
    // onDismissRequest calls onDismiss directly with no unpairing. The confirm button alone uses
    // the theme's error colors; cancel keeps the default button colors.
    AlertDialog(
        onDismissRequest = onDismiss,
        modifier = modifier,
        confirmButton = {
            Button(
                onClick = PairedDialogDismissAction(viewModel, onDismiss),
                modifier = Modifier.semantics(properties = OkButtonSemantics).testTag("okButton"),
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.error,
                    contentColor = MaterialTheme.colorScheme.onError,
                ),
                content = DialogComposables.okButtonContent,
            )
        },
        dismissButton = {
            Button(
                onClick = onDismiss,
                modifier = Modifier.semantics(properties = CancelButtonSemantics).testTag("cancelButton"),
                content = DialogComposables.cancelButtonContent,
            )
        },
        title = DialogComposables.titleContent,
        text = DialogComposables.bodyContent,
    )
}
