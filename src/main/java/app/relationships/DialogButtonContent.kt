/*
 * Holds the composable slot contents for the email-verification dialog: a title, a message and two
 * button labels. Each lambda resolves its string resource when composed, so the text follows the
 * current locale. The button lambdas take RowScope to fit Material3 button content slots.
 */
package app.relationships

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import fr.sytabex.contacts.R

object DialogButtonContent {

    val primaryButtonLambda: @Composable (RowScope.() -> Unit) = {
        Text(text = stringResource(id = R.string.relationships_management_got_it_button_title))
    }

    val secondaryButtonLambda: @Composable (RowScope.() -> Unit) = {
        Text(text = stringResource(id = R.string.common_cancel))
    }

    val titleLambda: @Composable (() -> Unit) = {
        Text(text = stringResource(id = R.string.email_verification_title))
    }

    val messageLambda: @Composable (() -> Unit) = {
        Text(text = stringResource(id = R.string.email_verification_description))
    }
}
