package confirmaccount

import K0.z_2
import androidx.compose.ui.semantics.SemanticsPropertyReceiver

/**
 * Passes the receiver to z_2.a. Same body as CancelButtonSemantics.
 */
object OkButtonSemantics : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        z_2.a(receiver)
    }
}
