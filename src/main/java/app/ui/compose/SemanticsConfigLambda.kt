package app.ui.compose

import K0.z_2
import androidx.compose.ui.semantics.SemanticsPropertyReceiver

// Semantics properties applied to the dialog buttons.
internal object SemanticsConfigLambda : Function1<SemanticsPropertyReceiver, Unit> {
  /**
   * Delegates to z_2.a, so both dialog buttons share one semantics setup.
   */
  override fun invoke(receiver: SemanticsPropertyReceiver) {
    z_2.a(receiver)
  }
}
