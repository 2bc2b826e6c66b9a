@file:OptIn(ExperimentalComposeUiApi::class)

package app.ui.dialogs

import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.semantics.SemanticsPropertyReceiver

object CancelButtonSemantics : (SemanticsPropertyReceiver) -> Unit {
        /**
         * Kept separate from OkButtonSemantics even though both set testTagsAsResourceId the same way.
         */
        override operator fun invoke(semantics: SemanticsPropertyReceiver) {
            semantics.testTagsAsResourceId = true
        }
}
