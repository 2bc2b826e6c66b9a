@file:OptIn(ExperimentalComposeUiApi::class)

package app.ui.common

import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.semantics.SemanticsPropertyReceiver

/**
 * Used as the semantics block of the email field; it sets testTagsAsResourceId.
 */
object EmailSemantics : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(properties: SemanticsPropertyReceiver) {
        properties.testTagsAsResourceId = true
    }
}
