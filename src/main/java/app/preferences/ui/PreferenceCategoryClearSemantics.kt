package app.preferences.ui

import K0.z_2
import androidx.compose.ui.semantics.SemanticsPropertyReceiver

/**
 * A single shared instance is passed to semantics on every category composition.
 */
object PreferenceCategoryClearSemantics: (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        z_2.a(receiver)
    }
}
