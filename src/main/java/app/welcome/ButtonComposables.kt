package app.welcome

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/** Button content: the text of string resource 2131886493. */
val buttonIconLambda: @Composable RowScope.() -> Unit = {
    Text(stringResource(2131886493))
}

/** Button content: the text of string resource 2131886494. */
val buttonTextLambda: @Composable RowScope.() -> Unit = {
    Text(stringResource(2131886494))
}
