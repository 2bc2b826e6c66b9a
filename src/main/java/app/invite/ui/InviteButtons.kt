/*
 * Holds the shared label lambdas for the invite screen's buttons, which are passed directly as the
 * content slot of Button and OutlinedButton.
 */
package app.invite.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

internal val buttonContent: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(id = R.string.action_invite_protector))
}

internal val outlinedButtonContent: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(id = R.string.option_get_email_from_contacts))
}
