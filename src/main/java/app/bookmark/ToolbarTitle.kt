/*
 * Shows the title text tagged "toolbarTitle" so that UI tests can find it by that tag.
 */
package app.bookmark

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

class ToolbarTitle(private val title: String) {
    @Composable
    fun Content() {
        Text(
            text = title,
            modifier = Modifier.testTag("toolbarTitle")
        )
    }
}
