/*
 * Shows a thrown error as a dialog. A duplicate-email domain error gets a local alert with a
 * single OK button, and any other throwable is passed to showErrorDialog. Both paths share one
 * dismiss callback, so the caller decides when the error is cleared.
 */
package app.account.ui

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import app.ui.errors.showErrorDialog
import fr.sytabex.appelles.core.common.domain.errors.AppEllesDomainErrors

@Composable
internal fun ErrorDialog(
  modifier: Modifier = Modifier,
  error: Throwable,
  onDismissRequest: () -> Unit,
) {
  when (error) {
    is AppEllesDomainErrors.EmailAlreadyExists ->
      ErrorDialogContent(
        modifier = modifier,
        onDismissRequest = onDismissRequest,
      )
    else ->
      showErrorDialog(
        modifier = modifier,
        error = error,
        onDismissRequest = onDismissRequest,
      )
  }
}

@Composable
internal fun ErrorDialogContent(
  modifier: Modifier,
  onDismissRequest: () -> Unit,
) {
  AlertDialog(
    onDismissRequest = onDismissRequest,
    confirmButton = {
      Button(
        modifier = Modifier.semantics(properties = SemanticsConfigurer).testTag("okButton"),
        onClick = onDismissRequest,
      ) {
        Text(stringResource(R.string.account_error_ok))
      }
    },
    modifier = modifier,
    dismissButton = null,
    text = {
      Text(stringResource(R.string.account_error_email_already_exists))
    },
  )
}
