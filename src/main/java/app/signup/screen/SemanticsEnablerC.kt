/*
 * Semantics block that enables testTagsAsResourceId for its node, letting test frameworks outside
 * Compose find test tags as resource ids.
 */
@file:OptIn(ExperimentalComposeUiApi::class)

package app.signup.screen

import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.semantics.SemanticsPropertyReceiver

object SemanticsEnablerC : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(sem: SemanticsPropertyReceiver) {
        // Setting this property requires the experimental Compose UI opt-in declared for the file.
        sem.testTagsAsResourceId = true
    }
}
