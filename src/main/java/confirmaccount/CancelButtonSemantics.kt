package confirmaccount

import K0.z_2
import androidx.compose.ui.semantics.SemanticsPropertyReceiver

/**
 * Same body as OkButtonSemantics, but kept as a separate object for the cancel button.
 */
object CancelButtonSemantics : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        z_2.a(receiver)
    }
}
