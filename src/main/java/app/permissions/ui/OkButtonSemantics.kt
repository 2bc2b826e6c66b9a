package app.permissions.ui

import K0.z_2
import androidx.compose.ui.semantics.SemanticsPropertyReceiver

/**
 * Semantics block for the OK button of the camera permissions dialog.
 */
class OkButtonSemantics : Function1<SemanticsPropertyReceiver, Unit> {
  override fun invoke(receiver: SemanticsPropertyReceiver) {
    z_2.a(receiver)
  }
}
