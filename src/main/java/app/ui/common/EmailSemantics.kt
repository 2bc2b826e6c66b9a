package app.ui.common

import K0.z_2
import androidx.compose.ui.semantics.SemanticsPropertyReceiver

/**
 * Used as the semantics block of the email field; it passes the properties to z_2.a.
 */
object EmailSemantics : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(properties: SemanticsPropertyReceiver) {
        z_2.a(properties)
    }
}
