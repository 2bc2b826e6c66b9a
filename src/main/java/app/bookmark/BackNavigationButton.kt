/*
 * Renders an icon button that runs the given back callback; its content lambda draws nothing.
 */
package app.bookmark

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

class BackNavigationButton(private val onBackClick: () -> Unit) {
    @Composable
    fun Content() {
        IconButton(onClick = onBackClick, content = {})
    }
}
