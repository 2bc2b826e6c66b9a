@file:OptIn(ExperimentalComposeUiApi::class)

package app.ui.compose

import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.semantics.SemanticsPropertyReceiver

// Semantics properties applied to the dialog buttons.
internal object SemanticsConfigLambda : Function1<SemanticsPropertyReceiver, Unit> {
  /**
   * Sets testTagsAsResourceId, so both dialog buttons share one semantics setup.
   */
  override fun invoke(receiver: SemanticsPropertyReceiver) {
    receiver.testTagsAsResourceId = true
  }
}
