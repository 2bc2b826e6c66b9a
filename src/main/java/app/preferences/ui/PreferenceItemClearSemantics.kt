/*
 * A semantics block, applied to preference rows, that turns on testTagsAsResourceId so test tags
 * are exposed as resource ids; the opt-in covers this experimental property.
 */
@file:OptIn(ExperimentalComposeUiApi::class)

package app.preferences.ui

import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.semantics.SemanticsPropertyReceiver

object PreferenceItemClearSemantics: (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        receiver.testTagsAsResourceId = true
    }
}
