/*
 * Sets the test-tags-as-resource-ids semantics flag; DeleteAlertDialog applies it to the Cancel
 * button so its "cancelButton" tag is exposed to UI Automator.
 */
@file:OptIn(ExperimentalComposeUiApi::class)

package deletedialog

import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.ExperimentalComposeUiApi

internal object CancelSemanticsBlock : (SemanticsPropertyReceiver) -> Unit {
  override operator fun invoke(semantics: SemanticsPropertyReceiver) {
    semantics.testTagsAsResourceId = true
  }
}
