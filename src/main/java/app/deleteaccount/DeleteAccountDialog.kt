/*
 * Shows a confirmation dialog for deleting the account. The confirm button launches
 * DeleteAccountDialogViewModel.deleteAccountRequested in the view model's scope. A remembered flag
 * hides the confirm button and swaps the cancel button for a spinner while the request is pending.
 * Success clears the flag and calls onDismiss; failure clears it and forwards the throwable to
 * onError.
 */
@file:OptIn(ExperimentalComposeUiApi::class)

package app.deleteaccount

import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.viewModelScope
import fr.sytabex.account.ui.dialogs.deleteaccount.DeleteAccountDialogViewModel
import kotlinx.coroutines.launch

/**
 * Dialog to ask the user to confirm his account to be deleted.
 * On confirmation, [DeleteAccountDialogViewModel.deleteAccountRequested] will be invoked
 *
 * @param viewModel the [DeleteAccountDialogViewModel] to delegate deletion to
 * @param onDismiss what to do to dismiss the dialog
 * @param onError runs on error
 */
@Composable
fun DeleteAccountDialog(
    modifier: Modifier = Modifier,
    viewModel: DeleteAccountDialogViewModel = hiltViewModel(),
    onDismiss: () -> Unit,
    onError: (cause: Throwable) -> Unit,
) {
    // Set to true on the confirm click and set back to false by whichever callback fires, so both
    // button slots read it to decide what to show.
    val dismissAfterAction = remember {
        mutableStateOf(value = false)
    }

    AlertDialog(
        onDismissRequest = onDismiss,
        modifier = modifier,
        confirmButton = {
            when {
                // The empty slot removes the delete button while a request is pending, so it
                // cannot be tapped a second time.
                dismissAfterAction.value -> {}

                else -> Button(
                    onClick = {
                        dismissAfterAction.value = true

                        val onSuccess: () -> Unit = {
                            dismissAfterAction.value = false
                            onDismiss()
                        }

                        val onDeleteError: (cause: Throwable) -> Unit = {
                            dismissAfterAction.value = false
                            onError(it)
                        }

                        viewModel.viewModelScope.launch {
                            // Launched in viewModelScope rather than a composition scope, so the
                            // request keeps running if the dialog leaves composition. Each
                            // callback resets the flag before it notifies the caller.
                            viewModel.deleteAccountRequested(
                                onSuccess = onSuccess,
                                onError = onDeleteError,
                            )
                        }
                    },
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.error,
                        contentColor = MaterialTheme.colorScheme.onError,
                    ),
                    modifier = Modifier
                        .semantics { testTagsAsResourceId = true }
                        .testTag(
                            tag = "deleteButton",
                        ),
                    content = DeleteAccountLambdas.DELETE_BUTTON_CONTENT,
                )
            }
        },
        dismissButton = {
            when {
                // The progress indicator takes the cancel button's place for as long as the flag
                // is set.
                dismissAfterAction.value -> {
                    CircularProgressIndicator()
                }

                else -> Button(
                    onClick = onDismiss,
                    modifier = Modifier
                        .semantics { testTagsAsResourceId = true }
                        .testTag(
                            tag = "cancelButton",
                        ),
                    content = DeleteAccountLambdas.CANCEL_BUTTON_CONTENT,
                )
            }
        },
        title = DeleteAccountLambdas.TITLE_CONTENT,
        text = DeleteAccountLambdas.MESSAGE_CONTENT,
    )
}
