/*
 * Holds shared Compose lambdas used by showAlertDialog: the OK label inside its confirm button and
 * the generic network error title in its title slot.
 */
package app.ui.errors

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

internal object ErrorDialogContent {
    val okButtonContent: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.ok))
    }
    val dismissButtonContent: @Composable () -> Unit = {
        Text(stringResource(R.string.genericNetworkErrorTitle))
    }
}
