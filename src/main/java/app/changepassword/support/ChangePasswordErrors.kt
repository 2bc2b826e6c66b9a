/*
 * Picks the dialog for a failed password change and passes the same modifier and dismiss callback
 * to either dialog, so callers handle dismissal the same way.
 */
package app.changepassword.support

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.invalidoldpassword.InvalidOldPasswordDialog
import app.ui.errors.showErrorDialog
import fr.sytabex.appelles.core.common.domain.errors.AppEllesDomainErrors

object ChangePasswordErrors {
    @Composable
    fun ShowChangePasswordError(
        modifier: Modifier = Modifier,
        error: Throwable,
        onDismissRequest: () -> Unit
    ) {
        // Only this domain error gets its own dialog; every other Throwable falls through to the
        // generic one.
        if (error is AppEllesDomainErrors.InvalidOldPassword) {
            InvalidOldPasswordDialog(
                modifier = modifier,
                onDismissRequest = onDismissRequest
            )
        } else {
            showErrorDialog(
                modifier = modifier,
                error = error,
                onDismissRequest = onDismissRequest
            )
        }
    }
}
