/*
 * Shows a confirmation dialog that, on confirm, asks the view model's download use case to email
 * the data for one alert. While the request runs, both buttons give way to a spinner. On success
 * it tracks an analytics event, shows a toast and dismisses. On failure it clears the loading
 * state and hands the error to onError.
 */
package app.alerts.dialogs

import android.widget.Toast
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import app.alerts.RequestAlertDataByEmailUseCase
import app.resources.bookmarks.AlertItemSummary
import fr.sytabex.alerts.R
import fr.sytabex.alerts.ui.dialogs.download.DownloadAlertDialogViewModel
import kotlinx.coroutines.launch

@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun DownloadAlertDialog(
    modifier: Modifier = Modifier,
    model: DownloadAlertDialogViewModel = viewModel(),
    alertItemSummary: AlertItemSummary,
    onDismiss: () -> Unit,
    onError: (Throwable) -> Unit,
) {
    // Kept across recompositions by remember. While it is true, the confirm button is hidden and
    // the dismiss slot shows a progress indicator, so the request cannot be sent a second time
    // from this dialog.
    var onLoading by remember { mutableStateOf(false) }

    // Captured during composition because the toast is shown later from the coroutine, where
    // composition locals cannot be read.
    val context = LocalContext.current

    AlertDialog(
        onDismissRequest = onDismiss, modifier = modifier,
        confirmButton = {
            if (!onLoading) {
                // Loading is set before the launch so the next recomposition removes this button.
                // The coroutine runs in the view model's scope rather than a composition scope, so
                // its callbacks can still run after this dialog has left composition.
                Button(
                    onClick = {
                        onLoading = true
                        model.viewModelScope.launch {
                            // The use case already returns a Result, so it is folded directly
                            model.downloadService!!(
                                RequestAlertDataByEmailUseCase.Params(alertId = alertItemSummary.alertId)
                            ).fold(onSuccess = {
                                model.analyticsService.trackAlertDataEmailRequested()
                                onLoading = false
                                Toast.makeText(
                                    context,
                                    R.string.download_perturbation_success,
                                    Toast.LENGTH_LONG
                                ).show()
                                onDismiss()
                            }, onFailure = {
                                onLoading = false
                                onError(it)
                            })
                        }
                    },
                    modifier = Modifier.semantics { testTagsAsResourceId = true }.testTag("okButton"),
                    content = DialogButtons.okButton
                )
            }
        },
        dismissButton = {
            if (!onLoading) {
                // Cancel exists only while idle. During loading, dismissal can still arrive
                // through onDismissRequest, for example by tapping outside the dialog.
                Button(
                    onClick = onDismiss,
                    modifier = Modifier.semantics { testTagsAsResourceId = true }.testTag("cancelButton"),
                    content = DialogButtons.cancelButton
                )
            } else CircularProgressIndicator()
        },
        title = DialogButtons.title, text = DialogButtons.text
    )
}
