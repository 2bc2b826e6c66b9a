package logout.dialog.ui

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.hilt.navigation.compose.hiltViewModel
import fr.sytabex.account.ui.dialogs.logout.LogOutDialogViewModel

/**
 * Handles log out UI that helps users to easily sign out of the app.
 *
 * It contains two buttons: log out button and cancel button. It prevents from clicking on the log
 * out button after the first click and shows a progress indicator until log out succeed/fail event
 * comes. After log out comes, it either dismisses the UI or reports the error. If a log out
 * failure occurs, the UI can be dismissed by clicking on the cancel button.
 *
 * @param modifier  [Modifier] to be applied to this root UI.
 * @param viewModel [LogOutDialogViewModel] that performs the log out request. It can be
 * instantiated manually or created via [androidx.hilt.navigation.compose.hiltViewModel].
 * @param onDismiss [Function0] invoked to dismiss this UI.
 * @param onError [Function1] invoked when the log out fails.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun LogOutDialog(
    modifier: Modifier = Modifier,
    viewModel: LogOutDialogViewModel = hiltViewModel(),
    onDismiss: () -> Unit,
    onError: (Throwable) -> Unit
) {
    // remember keeps the flag across recompositions, but it starts again as false once the dialog
    // leaves the composition.
    var isLoading: Boolean by remember { mutableStateOf(false) }
    // onDismissRequest does not check isLoading, so a back press or outside tap still calls
    // onDismiss during a log out.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            if (!isLoading) {
                // While a log out is in progress this button leaves the composition, so the first
                // click blocks any second request until the view model calls back.
                Button(
                    onClick = {
                        isLoading = true
                        viewModel.onLogoutRequested(
                            { exception ->
                                isLoading = false
                                // The flag is cleared before reporting, so both buttons come back
                                // and the user can retry or cancel after a failure.
                                onError(exception)
                            },
                            {
                                isLoading = false
                                onDismiss()
                            }
                        )
                    },
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.error,
                        contentColor = MaterialTheme.colorScheme.onError
                    ),
                    modifier = Modifier
                        .semantics { testTagsAsResourceId = true }
                        .testTag("logOutButton"),
                    content = logOutButtonContent
                )
            }
        },
        modifier = modifier,
        dismissButton = {
            if (!isLoading) {
                Button(
                    onClick = onDismiss,
                    modifier = Modifier
                        .semantics { testTagsAsResourceId = true }
                        .testTag("cancelButton"),
                    content = cancelButtonContent
                )
            } else {
                // While loading, the spinner takes the cancel button's slot. Neither button is
                // shown until a callback clears the flag.
                CircularProgressIndicator()
            }
        },
        title = titleContent,
        text = messageContent
    )
}
