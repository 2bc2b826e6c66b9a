/*
 * Holds the dialog's send, cancel and title content as single lambdas, each showing a localized
 * string, so the same instances are reused on every composition.
 */
package app.ui.resetpassword

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import fr.sytabex.password.R

object ResetPasswordLambdas {

    val sendButtonContent: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.send))
    }

    val dismissButtonContent: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.cancel))
    }

    val titleContent: @Composable () -> Unit = {
        Text(stringResource(R.string.request_new_password))
    }
}
