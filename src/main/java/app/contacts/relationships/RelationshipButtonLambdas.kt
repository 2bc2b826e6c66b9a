/*
 * Provides two composable row-content lambdas for a pair of buttons: the first shows the decline
 * label and the second shows the accept label.
 */
package app.contacts.relationships

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

object RelationshipButtonLambdas {

    val firstButtonLambda: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(id = R.string.decline_button))
    }

    val secondButtonLambda: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(id = R.string.accept_button))
    }
}
