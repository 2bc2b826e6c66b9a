/*
 * Holds one composable row-content lambda that shows the centered delete label, shared as a single
 * value for button slots.
 */
package app.contacts.relationships

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign

object DeleteButtonLambdas {

    val buttonLambda: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(id = R.string.delete), textAlign = TextAlign.Center)
    }
}
