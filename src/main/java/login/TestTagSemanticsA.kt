@file:OptIn(ExperimentalComposeUiApi::class)

package login

import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.ExperimentalComposeUiApi

/**
 * Semantics block that only sets testTagsAsResourceId on its receiver, like B, C and D.
 */
private object TestTagSemanticsA : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        receiver.testTagsAsResourceId = true
    }
}
