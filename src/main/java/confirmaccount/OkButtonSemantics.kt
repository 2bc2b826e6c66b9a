/*
 * Used by the dialog's send-link button, so UI Automator can find its "okSendEmailButton" tag as a
 * resource ID; the opt-in covers the experimental property.
 */
@file:OptIn(ExperimentalComposeUiApi::class)

package confirmaccount

import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.semantics.SemanticsPropertyReceiver

/**
 * Sets testTagsAsResourceId on the receiver. Same body as CancelButtonSemantics.
 */
object OkButtonSemantics : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        receiver.testTagsAsResourceId = true
    }
}
