/*
 * Shows a clickable back label in a top bar row only while the given state is true; tapping it
 * calls the back callback.
 */
package app.account.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

@Composable
fun RowScope.TopBarContent(
    showBackButton: State<Boolean>,
    onBackClick: () -> Unit
) {
    if (showBackButton.value) {
        // Keyed on the callback, remember keeps one InvokeAction across recompositions until a
        // different callback arrives.
        val modifier = Modifier.clickable(onClick = remember(onBackClick) { InvokeAction(onBackClick) })
        Text(
            text = stringResource(R.string.account_top_bar_back),
            modifier = modifier
        )
    }
}
