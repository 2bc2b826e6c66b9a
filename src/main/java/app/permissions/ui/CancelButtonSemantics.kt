package app.permissions.ui

import K0.z_2
import androidx.compose.ui.semantics.SemanticsPropertyReceiver

/**
 * Semantics block for the Cancel button of the camera permissions dialog.
 */
class CancelButtonSemantics : Function1<SemanticsPropertyReceiver, Unit> {
  override fun invoke(receiver: SemanticsPropertyReceiver) {
    z_2.a(receiver)
  }
}
