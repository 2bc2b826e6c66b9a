/*
 * Shares the email field's label and placeholder composables as single instances; both show the
 * same title string resource.
 */
package app.account.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

internal object TertiarySingletons {
    val tertiaryLabel = @Composable {
        Text(stringResource(R.string.account_email_text_field_title))
    }

    val tertiaryIcon: @Composable () -> Unit = {
        Text(stringResource(R.string.account_email_text_field_title))
    }
}
