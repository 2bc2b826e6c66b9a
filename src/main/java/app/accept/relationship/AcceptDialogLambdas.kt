/*
 * Holds the dialog's text slots as fixed composable lambdas, each a Text that reads a string
 * resource, so AcceptRelationshipContent passes the same instances on every recomposition. The two
 * button slots take a RowScope receiver to match TextButton's content parameter.
 */
package app.accept.relationship

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import fr.sytabex.contacts.R

/**
 * Slot contents of the accept relationship dialog.
 */
internal object AcceptDialogLambdas {
    val messageContent: @Composable () -> Unit = {
        Text(stringResource(R.string.friends_relation_accept_dialog_message))
    }
    val titleContent: @Composable () -> Unit = {
        Text(stringResource(R.string.friends_relation_accept_dialog_title))
    }
    val cancelButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.all_cancel))
    }
    val okButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.all_ok))
    }
}
