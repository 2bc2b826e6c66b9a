/*
 * Holds the dialog's slot lambdas as single shared values, each rendering one string resource as
 * Text. The button lambdas take a RowScope receiver to match Button's content parameter, while the
 * title and message lambdas take none.
 */
package app.deleteaccount

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.material3.Text
import fr.sytabex.account.R

object DeleteAccountLambdas {
    val DELETE_BUTTON_CONTENT: @Composable (RowScope.() -> Unit) = {
        Text(stringResource(id = R.string.delete))
    }

    val CANCEL_BUTTON_CONTENT: @Composable (RowScope.() -> Unit) = {
        Text(stringResource(id = R.string.cancel))
    }

    val TITLE_CONTENT: @Composable (() -> Unit) = {
        Text(stringResource(id = R.string.delete_account))
    }

    val MESSAGE_CONTENT: @Composable (() -> Unit) = {
        Text(stringResource(id = R.string.delete_account_message))
    }
}
