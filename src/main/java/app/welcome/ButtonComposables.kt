package app.welcome

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.R

/** Button content: the text of the consent accept button. */
val buttonIconLambda: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.welcome_consent_accept_button))
}

/** Button content: the text of the consent customize button. */
val buttonTextLambda: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.welcome_consent_customize_button))
}
