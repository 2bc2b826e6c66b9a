/*
 * Semantics block for the header image that turns on testTagsAsResourceId, so UI automation tools
 * can find its "header" tag as a resource id.
 */
@file:OptIn(ExperimentalComposeUiApi::class)

package app.tellania.ui
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.ExperimentalComposeUiApi

import androidx.compose.ui.semantics.SemanticsPropertyReceiver

class HeaderSemantics2 : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.testTagsAsResourceId = true
    }

    companion object {
        val INSTANCE = HeaderSemantics2()
    }
}
