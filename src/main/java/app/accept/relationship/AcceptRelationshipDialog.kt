/*
 * Shows a confirmation dialog for accepting a relationship. OK launches the view model's accept
 * use case in its scope, and the outcome is routed to onRelationAccepted or onError. A local
 * in-progress flag hides OK and swaps Cancel for a spinner while the request runs. The flag is
 * reset before either callback. Texts come from AcceptDialogLambdas, and both buttons get test
 * tags exposed as resource IDs.
 */
package app.accept.relationship

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.viewModelScope
import app.contacts.AcceptDaltaVoUseCase
import fr.sytabex.appelles.core.model.users.DaltaVo
import fr.sytabex.contacts.ui.dialogs.accept.AcceptRelationshipViewModel
import kotlinx.coroutines.launch

@Composable
fun AcceptRelationshipContent(
    modifier: Modifier = Modifier,
    model: AcceptRelationshipViewModel = hiltViewModel(),
    relationship: DaltaVo,
    onRelationAccepted: () -> Unit,
    onCancelClick: () -> Unit,
    onError: (Throwable) -> Unit
) {
    // Held with remember only, so the flag lasts for this composition and is not restored after a
    // configuration change. Both outcomes clear it, so the buttons come back if the dialog stays
    // shown.
    val acceptingInProgress = remember { mutableStateOf(false) }
    // onDismissRequest stays wired to onCancelClick even while accepting, so back or an outside
    // tap can close the dialog while the launched request keeps running.
    AlertDialog(
        onDismissRequest = onCancelClick,
        confirmButton = {
            if (!acceptingInProgress.value) {
                // Rendered only when idle. A tap sets the flag before launching, so on the next
                // recomposition this button is removed and Cancel becomes the spinner.
                TextButton(
                    modifier = Modifier
                        .semantics(
                            mergeDescendants = false,
                            properties = TagSemanticsOk
                        )
                        .testTag("okButton"),
                    onClick = {
                        acceptingInProgress.value = true
                        model.viewModelScope.launch {
                            // The result is unwrapped with fold, and each branch clears the flag
                            // before calling back. The coroutine runs in the view model's scope
                            // rather than a composition scope, so it is cancelled only when the
                            // view model is cleared, not when this dialog leaves composition.
                            model.acceptDaltaVoUseCase.execute(
                                params = AcceptDaltaVoUseCase.AcceptParams(relationship)
                            ).fold(
                                onSuccess = {
                                    acceptingInProgress.value = false
                                    onRelationAccepted()
                                },
                                onFailure = {
                                    acceptingInProgress.value = false
                                    onError(it)
                                }
                            )
                        }
                    },
                    content = AcceptDialogLambdas.okButtonContent
                )
            }
        },
        dismissButton = {
            if (!acceptingInProgress.value) {
                TextButton(
                    modifier = Modifier
                        .semantics(
                            mergeDescendants = false,
                            properties = TagSemanticsCancel
                        )
                        .testTag("cancelButton"),
                    onClick = onCancelClick,
                    content = AcceptDialogLambdas.cancelButtonContent
                )
            } else {
                // While accepting, the button row shows only this spinner, since OK is hidden by
                // the same flag.
                CircularProgressIndicator()
            }
        },
        title = AcceptDialogLambdas.titleContent,
        text = AcceptDialogLambdas.messageContent,
        modifier = modifier
    )
}
