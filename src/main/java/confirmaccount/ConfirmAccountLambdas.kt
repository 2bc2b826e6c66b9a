/*
 * Holds the fixed content for the confirm-account dialog. The two button labels take a RowScope
 * receiver because Button content needs one, while the title and message are plain composables for
 * AlertDialog's slots. Each reads its text from string resources when it is composed.
 */
package confirmaccount

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import fr.sytabex.account.R

object ConfirmAccountLambdas {
    val sendEmailButtonContent: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.send_link))
    }

    val cancelButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.cancel))
    }

    val titleContent: @Composable (() -> Unit) = @Composable {
        Text(stringResource(R.string.account_not_confirmed))
    }

    val messageContent: @Composable (() -> Unit) = @Composable {
        Text(stringResource(R.string.check_email_for_link))
    }
}
