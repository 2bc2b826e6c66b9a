/*
 * Shows a confirmation dialog for saving a new display name and email, and reports the outcome to
 * the caller. When the user confirms, it reads the saved user, sends the modification, and
 * refreshes the stored user only after that succeeds. The caller then receives either a snackbar
 * message or the error. A local saving flag swaps the buttons for a spinner until the save
 * finishes, and all fixed texts come from DialogLambdas.
 */
@file:OptIn(ExperimentalComposeUiApi::class)

package brirora.dialog

import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.SnackbarDuration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.viewModelScope
import app.ui.message.SnackBarMessage
import app.user2.ModifyUserUseCase.Params as ModifyUserParams
import fr.sytabex.account.R
import fr.sytabex.account.ui.dialogs.brirora.BriroRaDialogViewModel
import kotlinx.coroutines.launch

@Composable
fun BriroRaDialog(
    modifier: Modifier = Modifier,
    viewModel: BriroRaDialogViewModel = hiltViewModel(),
    newDisplayName: String,
    newEmail: String,
    onModificationSaved: (SnackBarMessage) -> Unit,
    onDismiss: () -> Unit,
    onError: (Throwable) -> Unit
) {
    // True from the save click until onSaveDone or onSaveError resets it; while true, neither
    // button is composed, so a second save cannot be started from this dialog.
    val (savingState, setSavingState) = remember { mutableStateOf(false) }

    // onDismissRequest is not gated by the saving flag, so an outside dismiss still calls
    // onDismiss during a save.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            if (savingState.not()) {
                val onSaving = { setSavingState(true) }
                // A changed email yields the long warning message; otherwise the short success
                // message is shown.
                val onSaveDone: (emailChanged: Boolean) -> Unit = { emailChanged ->
                    setSavingState(false)
                    onModificationSaved(
                        if (emailChanged) {
                            SnackBarMessage(R.string.account_save_email_warning, duration = SnackbarDuration.Long)
                        } else {
                            SnackBarMessage(R.string.account_save_successful, duration = SnackbarDuration.Short)
                        }
                    )
                }
                val onSaveError: (error: Throwable) -> Unit = { error ->
                    setSavingState(false)
                    onError(error)
                }

                Button(
                    modifier = Modifier.semantics(mergeDescendants = false) {
                        // Exposes the test tag as a resource id so UI automation tools can find
                        // the button.
                        testTagsAsResourceId = true
                    }.testTag("saveButton"),
                    onClick = {
                        onSaving()

                        viewModel.viewModelScope.launch {
                            // The saved user is read before the modification, so the comparison
                            // uses the old email.
                            val user = viewModel.analyticsService.getSavedUser()

                            // If no user is saved, user?.email is null and the non-null newEmail
                            // always counts as changed; with saved "a@x" and new "a@x" this gives
                            // false and a short success snackbar.
                            val emailChanged = newEmail != user?.email

                            // A failed modification result passes through unchanged, while a
                            // success is replaced by the refresh's own outcome, so a failing
                            // refresh also ends in onSaveError.
                            viewModel.modificationsStore.invoke(
                                ModifyUserParams(
                                    displayName = newDisplayName,
                                    email = newEmail
                                )
                            ).let { result ->
                                // The stored user is only refreshed once the modification succeeded
                                if (result.isSuccess) viewModel.analyticsService.refreshUser() else result
                            }.onSuccess {
                                onSaveDone(emailChanged)
                            }.onFailure(onSaveError)
                        }
                    },
                    content = DialogLambdas.saveButtonContent
                )
            }
        },
        dismissButton = {
            if (savingState.not()) {
                Button(
                    modifier = Modifier.semantics(mergeDescendants = false) {
                        testTagsAsResourceId = true
                    }.testTag("cancelButton"),
                    onClick = onDismiss,
                    content = DialogLambdas.cancelButtonContent
                )
            } else {
                // While saving, the spinner takes the dismiss slot and the confirm slot stays
                // empty.
                CircularProgressIndicator()
            }
        },
        title = DialogLambdas.dismissTitleContent,
        text = DialogLambdas.dismissMessageContent,
        modifier = modifier
    )
}
