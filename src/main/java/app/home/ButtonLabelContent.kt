/*
 * Shows a button label, falling back to the localized discover string when the label is null.
 */
package app.home

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

@Composable
fun ButtonLabelContent(label: String?) {
    Text(
        text = label ?: stringResource(id = R.string.lreId_action_discover),
    )
}
