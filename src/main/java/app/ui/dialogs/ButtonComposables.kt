package app.ui.dialogs

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/**
 * Reusable button slots, each rendering a single string resource as text inside a RowScope.
 */
object ButtonComposables {
        val primaryButtonContent: @Composable RowScope.() -> Unit = {
            Text(stringResource(2131886247))
        }

        val secondaryButtonContent: @Composable RowScope.() -> Unit = {
            Text(stringResource(2131886946))
        }

        val outlinedButtonContent: @Composable RowScope.() -> Unit = {
            Text(stringResource(2131886254))
        }
}
