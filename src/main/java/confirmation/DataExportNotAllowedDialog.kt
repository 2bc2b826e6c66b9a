/*
 * Shows an alert dialog that offers to send a confirmation email, with an OK button that dismisses
 * it. A remembered loading flag drives the layout. Clicking the send button sets the flag through
 * SendEmailClickAction, which hides both buttons and puts a progress indicator in the dismiss
 * slot. The flag stays set until ClearLoadingAndRun or ClearLoadingOnError resets it. The title,
 * body text and button labels come from DataExportNotAllowedDialogContent.
 */
package confirmation

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.lifecycle.viewmodel.compose.viewModel
import fr.sytabex.alerts.ui.dialogs.dataexportnotallowed.DataExportNotAllowedDialogViewModel

@Composable
fun DataExportNotAllowedDialog (
    modifier: Modifier = Modifier,
    model: DataExportNotAllowedDialogViewModel = viewModel(),
    onConfirmationEmailSent: () -> Unit,
    onDismiss: () -> Unit,
    onError: (Throwable) -> Unit
) {
    // True while the confirmation email request runs; hides the buttons and shows a progress indicator.
    val isLoading = remember { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            if (!isLoading.value) {
                // Each recomposition builds a new SendEmailClickAction, but every instance
                // captures the same remembered flag, so loading state survives across them.
                Button(
                    onClick = SendEmailClickAction(isLoading, model, onConfirmationEmailSent, onError),
                    modifier = Modifier
                        .semantics(mergeDescendants=false, properties=SendEmailButtonSemantics)
                        .testTag("okSendEmailButton"),
                    content = DataExportNotAllowedDialogContent.buttonContentA
                )
            }
        },
        modifier = modifier,
        dismissButton = {
            if (!isLoading.value) {
                Button(
                    onClick = onDismiss,
                    modifier = Modifier
                        .semantics(mergeDescendants=false, properties=OkButtonSemantics)
                        .testTag("okButton"),
                    content = DataExportNotAllowedDialogContent.buttonContentB
                )
            } else {
                // While loading, the confirm slot is empty and this spinner fills the dismiss
                // slot, but onDismissRequest stays wired to onDismiss.
                CircularProgressIndicator()
            }
        },
        title = DataExportNotAllowedDialogContent.textContentA,
        text = DataExportNotAllowedDialogContent.textContentB
    )
}
