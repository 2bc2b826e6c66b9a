/*
 * Semantics block that sets testTagsAsResourceId to true on its node, exposing test tags to
 * automation tools as resource ids.
 */
@file:OptIn(ExperimentalComposeUiApi::class)

package app.signup.screen

import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.semantics.SemanticsPropertyReceiver

object SemanticsEnablerB : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(sem: SemanticsPropertyReceiver) {
        // The experimental-API opt-in at the top of the file is needed for this property.
        sem.testTagsAsResourceId = true
    }
}
