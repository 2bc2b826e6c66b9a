package app.onboarding.finish

import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.testTagsAsResourceId

/**
 * Semantics that expose test tags as resource ids.
 */
@OptIn(ExperimentalComposeUiApi::class)
val SectionSemantics: SemanticsPropertyReceiver.() -> Unit = {
    testTagsAsResourceId = true
}
