/*
 * Semantics block that turns on testTagsAsResourceId for the node it is applied to, so UI
 * automation outside Compose can see test tags as resource ids.
 */
@file:OptIn(ExperimentalComposeUiApi::class)

package app.signup.screen

import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.semantics.SemanticsPropertyReceiver

object SemanticsEnabler : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(sem: SemanticsPropertyReceiver) {
        // The flag is an experimental Compose API, so the file-level opt-in is required.
        sem.testTagsAsResourceId = true
    }
}
