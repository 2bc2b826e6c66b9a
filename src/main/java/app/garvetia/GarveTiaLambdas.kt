/*
 * Holds the dialog's title and button content as fixed composable lambdas, each showing one string
 * resource; the button lambdas take a RowScope receiver, as Button content requires.
 */
package app.garvetia

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

object GarveTiaLambdas {
    val okButtonLambda: @Composable (RowScope.() -> Unit) =
        { Text(stringResource(R.string.ok)) }
    val cancelButtonLambda: @Composable RowScope.() -> Unit =
        { Text(stringResource(R.string.cancel)) }
    val headerLambda: @Composable () -> Unit =
        { Text(stringResource(R.string.send_invitation_header)) }
}
