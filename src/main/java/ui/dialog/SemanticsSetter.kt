/*
 * Opting in enables the experimental testTagsAsResourceId. When this setter is applied through
 * Modifier.semantics, test tags in that node's subtree are exposed as resource ids.
 */
@file:OptIn(ExperimentalComposeUiApi::class)

package ui.dialog

import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.semantics.SemanticsPropertyReceiver

object SemanticsSetter : (SemanticsPropertyReceiver) -> Unit {

    override fun invoke(receiver: SemanticsPropertyReceiver) {
        receiver.testTagsAsResourceId = true
    }
}
