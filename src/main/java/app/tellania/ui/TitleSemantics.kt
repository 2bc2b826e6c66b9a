/*
 * Semantics block for the top bar title that sets testTagsAsResourceId, exposing its "title" tag
 * to UI automation as a resource id.
 */
@file:OptIn(ExperimentalComposeUiApi::class)

package app.tellania.ui
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.ExperimentalComposeUiApi

import androidx.compose.ui.semantics.SemanticsPropertyReceiver

class TitleSemantics : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.testTagsAsResourceId = true
    }

    companion object {
        val INSTANCE = TitleSemantics()
    }
}
