/*
 * Maps a Throwable to an error dialog: showErrorDialog picks the message by error type, and every
 * variant funnels into showAlertDialog, which draws one Material3 AlertDialog with a fixed title,
 * the chosen message and a single OK button. The file-level opt-in covers testTagsAsResourceId, an
 * experimental Compose UI API.
 */
@file:OptIn(ExperimentalComposeUiApi::class)

package app.ui.errors

import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import fr.sytabex.appelles.core.common.domain.errors.AppEllesDomainErrors

@Composable
fun showErrorDialog(modifier: Modifier = Modifier, error: Throwable, onDismissRequest: () -> Unit) {
    // Unreachable and generic web-service errors share one message; any other Throwable, including
    // other domain errors, falls back to the default generic network error message.
    when (error) {
        is AppEllesDomainErrors.EmailAlreadyExists -> showAlertDialog(modifier, stringResource(R.string.editProfileEmailAlreadyExistsMessage), onDismissRequest)
        is AppEllesDomainErrors.WebServiceMaintenance -> showMaintenanceDialog(modifier, onDismissRequest)
        is AppEllesDomainErrors.WebServiceUnreachable, is AppEllesDomainErrors.WebServiceError -> showNetworkErrorDialog(modifier, onDismissRequest)
        else -> showAlertDialog(modifier, onDismissRequest = onDismissRequest)
    }
}

@Composable
internal fun showAlertDialog(modifier: Modifier = Modifier, title: String = stringResource(R.string.genericNetworkErrorMessage), onDismissRequest: () -> Unit) {
    // Both the OK button and dismissal by back press or an outside tap call onDismissRequest, so
    // the caller must clear its error state there or the dialog stays shown; testTagsAsResourceId
    // exposes the okButton tag as a resource id for UI tests.
    AlertDialog(
        onDismissRequest = onDismissRequest,
        confirmButton = {
            TextButton(
                onClick = onDismissRequest,
                modifier = Modifier.semantics { testTagsAsResourceId = true }.testTag("okButton"),
                content = ErrorDialogContent.okButtonContent,
            )
        },
        modifier = modifier,
        title = ErrorDialogContent.dismissButtonContent,
        text = { Text(title) },
    )
}

@Composable
internal fun showNetworkErrorDialog(modifier: Modifier = Modifier, onDismissRequest: () -> Unit) {
    showAlertDialog(modifier = modifier, title = stringResource(R.string.errorServiceUnavailable), onDismissRequest = onDismissRequest)
}

@Composable
internal fun showMaintenanceDialog(modifier: Modifier = Modifier, onDismissRequest: () -> Unit) {
    showAlertDialog(modifier = modifier, title = stringResource(R.string.siteMaintenance), onDismissRequest = onDismissRequest)
}
