/*
 * Shows an alert dialog that asks the user to confirm their account, with a send-link button and a
 * cancel button. A remembered sendingState flag drives the layout: false shows both buttons, and
 * true hides them and puts a progress indicator in the dismiss slot. ConfirmClickHandler raises
 * the flag and starts the send. HideAndInvokeCallback or ErrorHandler then lowers it before
 * calling onConfirmationEmailSent or onError.
 */
package confirmaccount

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.hilt.navigation.compose.hiltViewModel
import fr.sytabex.account.ui.dialogs.confirmaccount.ConfirmAccountDialogViewModel

@Composable
fun ConfirmAccountDialog(
    modifier: Modifier = Modifier,
    viewModel: ConfirmAccountDialogViewModel = hiltViewModel(),
    onConfirmationEmailSent: () -> Unit,
    onDismiss: () -> Unit,
    onError: (Throwable) -> Unit
) {
    // This one instance is shared by the click handler and both callbacks, so each write
    // recomposes both button slots; remember keeps it across recompositions only.
    val sendingState = remember {
        mutableStateOf(false)
    }
    AlertDialog(
        modifier = modifier,
        onDismissRequest = onDismiss,
        confirmButton = {
            if (!sendingState.value) {
                Button(
                    onClick = ConfirmClickHandler(
                        sendingState,
                        viewModel,
                        onConfirmationEmailSent,
                        onError
                    ),
                    content = ConfirmAccountLambdas.sendEmailButtonContent,
                    modifier = Modifier
                        .semantics(properties = OkButtonSemantics)
                        .testTag("okSendEmailButton")
                )
            }
        },
        dismissButton = {
            if (!sendingState.value) {
                Button(
                    onClick = onDismiss,
                    content = ConfirmAccountLambdas.cancelButtonContent,
                    modifier = Modifier
                        .semantics(properties = CancelButtonSemantics)
                        .testTag("cancelButton")
                )
            } else{
                // Replaces the cancel button while a send is running, and the confirm slot stays
                // empty.
                CircularProgressIndicator()
            }
        },
        title = ConfirmAccountLambdas.titleContent,
        text = ConfirmAccountLambdas.messageContent
    )
}
