/*
 * Passes the modifier, error and dismiss callback unchanged to showErrorDialog and returns its
 * result.
 */
package app.sector.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.ui.errors.showErrorDialog

@Composable
fun ErrorDialog(
    modifier: Modifier = Modifier,
    error: Throwable,
    onDismissRequest: () -> Unit
) = showErrorDialog(modifier = modifier, error = error, onDismissRequest = onDismissRequest)
