/*
 * Semantics block for the Cancel button that exposes Compose test tags as Android resource ids.
 */
@file:OptIn(ExperimentalComposeUiApi::class)

package app.permissions.ui

import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.semantics.SemanticsPropertyReceiver

class CancelButtonSemantics : Function1<SemanticsPropertyReceiver, Unit> {
  override fun invoke(receiver: SemanticsPropertyReceiver) {
    // This lets UI Automator find the button by its "cancelButton" tag.
    receiver.testTagsAsResourceId = true
  }
}
