/*
 * Holds the fixed composable contents of the save dialog: the labels of the save and cancel
 * buttons, typed with a RowScope receiver as Button content expects, and the dialog's title and
 * message. Each one reads its string resource when it is composed.
 */
package brirora.dialog

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import fr.sytabex.account.R

internal object DialogLambdas {
    val saveButtonContent: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.account_save_confirm_positive_button))
    }

    val cancelButtonContent: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.app_cancel))
    }

    val dismissTitleContent: @Composable () -> Unit = {
        Text(stringResource(R.string.account_save_confirm_dialog_title))
    }

    val dismissMessageContent: @Composable () -> Unit = {
        Text(stringResource(R.string.account_save_confirm_dialog_text))
    }
}
