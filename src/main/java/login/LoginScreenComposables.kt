package login

import androidx.compose.ui.res.stringResource
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object LoginScreenComposables {
    /**
     * One shared lambda instance, showing string resource 2131886513 through Text.
     */
    internal val buttonLambda: @Composable RowScope.() -> Unit = {
        Text(stringResource(2131886513))
    }
}
