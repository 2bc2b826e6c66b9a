/*
 * Makes this node's test tags, here the cancel button's "cancelButton", visible to UI Automator as
 * resource IDs; the file opt-in is needed because that property is experimental.
 */
@file:OptIn(ExperimentalComposeUiApi::class)

package confirmaccount

import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.semantics.SemanticsPropertyReceiver

object CancelButtonSemantics : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        receiver.testTagsAsResourceId = true
    }
}
