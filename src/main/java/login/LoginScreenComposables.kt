package login

import androidx.compose.ui.res.stringResource
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import fr.sytabex.R

internal object LoginScreenComposables {
    /**
     * One shared lambda instance, showing the login button's text through Text.
     */
    internal val buttonLambda: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.login_button))
    }
}
