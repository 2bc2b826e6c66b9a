/*
 * Wraps content in a toolbar titled by the account string resource, whose top bar receives
 * visibility and dismiss.
 */
package app.account.ui

import androidx.compose.runtime.State
import androidx.compose.runtime.Composable
import app.ui.common.ToolbarFromResource

@Composable
fun AccountSheetContent(isVisible: State<Boolean>, content: () -> Unit, onDismiss: () -> Unit) {
    return ToolbarFromResource(R.string.account, content) {
        TopBarContent(isVisible, onDismiss)
    }
}
