/*
 * Keeps composable lambdas as single shared instances that show button texts read from string
 * resources.
 */
package app.account.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

internal object ButtonSingletons {
    /**
     * Runs in RowScope, as a button content slot expects.
     */
    val buttonLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.button_label))
    }

    val buttonIcon: @Composable () -> Unit = {
        Text(stringResource(R.string.button_icon))
    }
}
