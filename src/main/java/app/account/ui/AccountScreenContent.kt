/*
 * Shows the snackbars queued in the passed host state on the account screen.
 */
package app.account.ui

import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable

@Composable
fun AccountScreenContent(sheetState: SnackbarHostState) {
    return SnackbarHost(sheetState)
}
