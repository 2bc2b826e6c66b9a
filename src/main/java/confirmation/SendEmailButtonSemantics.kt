@file:OptIn(ExperimentalComposeUiApi::class)

package confirmation

import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.semantics.SemanticsPropertyReceiver

/**
 * Semantics block for the send-email button; it only sets testTagsAsResourceId.
 */
object SendEmailButtonSemantics : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        receiver.testTagsAsResourceId = true
    }
}
