/*
 * Holds shared Compose lambdas rendering localized retry, cancel and close labels.
 */
package app.ui.errors

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

internal object ErrorDialogButtonLambdas {
    val retryButtonContent: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.retry)) }
    val cancelButtonContent: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.cancel)) }
    /**
     * Unlike the two above, this lambda has no RowScope receiver, so it fits slots taking a plain
     * composable.
     */
    val closeButtonContent: @Composable () -> Unit = { Text(stringResource(R.string.close)) }
}
