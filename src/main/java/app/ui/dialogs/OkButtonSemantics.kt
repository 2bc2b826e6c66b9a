/*
 * A semantics block that turns on testTagsAsResourceId, so the OK button's testTag "okButton" is
 * exposed as a resource id to UI tests.
 */
@file:OptIn(ExperimentalComposeUiApi::class)

package app.ui.dialogs

import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.semantics.SemanticsPropertyReceiver

object OkButtonSemantics : (SemanticsPropertyReceiver) -> Unit {
        override operator fun invoke(semantics: SemanticsPropertyReceiver) {
            semantics.testTagsAsResourceId = true
        }
}
