@file:OptIn(ExperimentalComposeUiApi::class)

package login

import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.ExperimentalComposeUiApi

/**
 * Semantics block that only sets testTagsAsResourceId on its receiver, like A, B and D.
 */
private object TestTagSemanticsC : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        receiver.testTagsAsResourceId = true
    }
}
