/*
 * Semantics block that turns on testTagsAsResourceId for the receiver, an experimental Compose
 * API, hence the file-level opt-in.
 */
@file:OptIn(ExperimentalComposeUiApi::class)

package app.ui.compose

import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.semantics.SemanticsPropertyReceiver

/**
 * Semantics block applied to the receiver.
 */
internal object SemanticsConfigurator : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        // Exposes test tags as resource ids so view-based UI test tools can find nodes.
        semantics.testTagsAsResourceId = true
    }
}
