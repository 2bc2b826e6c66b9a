package confirmation

import K0.z_2
import androidx.compose.ui.semantics.SemanticsPropertyReceiver

/**
 * Semantics block for the send-email button; all the work is delegated to z_2.a.
 */
object SendEmailButtonSemantics : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        z_2.a(receiver)
    }
}
