package app.ui.resetpassword

import K0.z_2
import androidx.compose.ui.semantics.SemanticsPropertyReceiver

/**
 * One shared semantics lambda, so the send button's modifier receives the same instance each time.
 */
object SendButtonSemantics {

    val instance: (SemanticsPropertyReceiver) -> Unit = { semanticsPropertyReceiver: SemanticsPropertyReceiver ->

        z_2.a(semanticsPropertyReceiver)
    }
}
