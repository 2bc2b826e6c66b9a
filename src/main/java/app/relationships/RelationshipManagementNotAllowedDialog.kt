/*
 * Shows an alert dialog with a confirm button, a dismiss button, and text supplied by
 * DialogButtonContent. A shared loading flag controls both button slots. The confirm action
 * receives the flag, the model, the context and both callbacks, and nothing in this function sets
 * the flag itself.
 */
package app.relationships

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.hilt.navigation.compose.hiltViewModel
import fr.sytabex.contacts.ui.dialogs.relationshipsmanagementnotallowed.RelationshipManagementNotAllowedViewModel

@Composable
fun RelationshipManagementNotAllowedDialog(
    modifier: Modifier = Modifier,
    model: RelationshipManagementNotAllowedViewModel = hiltViewModel(),
    onDismiss: () -> Unit,
    onError: (Throwable) -> Unit
) {
    // remember keeps the flag across recompositions but not across activity recreation, so the
    // flag starts again at false after, for example, a rotation.
    val loading = remember { mutableStateOf(false) }
    // Read during composition because the click handler runs outside it, where LocalContext cannot
    // be read.
    val context = LocalContext.current

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            // While the email is being sent only the progress indicator is shown.
            if (!loading.value) {
                val sendEmailModifier = Modifier
                    .semantics(mergeDescendants = false, properties = SemanticsContent)
                    .testTag("okSendEmailButton")

                // onSuccess is onDismiss, so a completed action closes the dialog the same way the
                // dismiss button does.
                TextButton(
                    onClick = RelationshipManagementConfirmAction(loading = loading, model = model, context = context, onSuccess = onDismiss, onError = onError),
                    modifier = sendEmailModifier,
                    content = DialogButtonContent.primaryButtonLambda
                )
            }
        },
        modifier = modifier,
        dismissButton = {
            if (!loading.value) {
                // The button is tagged for tests but hidden from accessibility services by
                // OkButtonSemantics.
                TextButton(
                    onClick = onDismiss,
                    modifier = Modifier.semantics(properties = OkButtonSemantics).testTag("okButton"),
                    content = DialogButtonContent.secondaryButtonLambda
                )
            } else {
                // The spinner takes the dismiss slot, but onDismissRequest still calls onDismiss
                // during loading.
                CircularProgressIndicator()
            }
        },
        title = DialogButtonContent.titleLambda,
        text = DialogButtonContent.messageLambda
    )
}
