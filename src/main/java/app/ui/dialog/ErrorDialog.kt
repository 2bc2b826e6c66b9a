package app.ui.dialog

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.ui.errors.showErrorDialog

/**
 * Represents a simple dialog to display an error.
 * @param modifier the [Modifier] to be applied to this dialog
 * @param error the error to display
 * @param onDismissRequest the callback to be invoked when the user dismisses the dialog
 */
@Composable
fun ErrorDialog(
    modifier: Modifier = Modifier,
    error: Throwable,
    onDismissRequest: () -> Unit,
) {
    // Only forwards to showErrorDialog, so the look and dismiss behaviour come from there.
    showErrorDialog(modifier, error, onDismissRequest)
}
