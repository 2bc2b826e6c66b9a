package app.invalidoldpassword

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.ui.errors.showAlertDialog
import fr.sytabex.app_elles.R

/** Tells that the current password typed in the change-password form is not the account's. */
@Composable
fun InvalidOldPasswordDialog(modifier: Modifier = Modifier, onDismissRequest: () -> Unit) {
    showAlertDialog(
        modifier = modifier,
        title = stringResource(R.string.invalid_old_password_message),
        onDismissRequest = onDismissRequest,
    )
}
