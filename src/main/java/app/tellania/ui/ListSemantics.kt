/*
 * Semantics block that marks the list subtitle text as an accessibility heading through
 * Modifier.semantics.
 */
package app.tellania.ui

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.heading

object ListSemantics : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        receiver.heading()
    }
}
