/*
 * Semantics block applied to each resource card that sets testTagsAsResourceId, so UI automation
 * sees the "professional_service_resource" tag as a resource id.
 */
@file:OptIn(ExperimentalComposeUiApi::class)

package app.tellania.ui
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.ExperimentalComposeUiApi

import androidx.compose.ui.semantics.SemanticsPropertyReceiver

class ResourceSemantics : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.testTagsAsResourceId = true
    }

    companion object {
        val INSTANCE = ResourceSemantics()
    }
}
