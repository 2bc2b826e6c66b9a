/*
 * Supplies a shared button body that shows the localized OK string; its RowScope receiver fits
 * Material button content slots.
 */
package app.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

object ButtonComposables {

    val buttonLambda: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.ok)
        )
    }
}
