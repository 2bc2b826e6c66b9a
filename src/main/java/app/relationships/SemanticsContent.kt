/*
 * A semantics block that turns on testTagsAsResourceId, exposing Compose test tags as resource ids
 * to UI Automator. The file-level opt-in is needed because that property is experimental.
 */
@file:OptIn(ExperimentalComposeUiApi::class)

package app.relationships

import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.ExperimentalComposeUiApi

object SemanticsContent : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        receiver.testTagsAsResourceId = true
    }
}
