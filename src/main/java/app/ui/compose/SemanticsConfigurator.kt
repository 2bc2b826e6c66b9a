package app.ui.compose

import K0.z_2
import androidx.compose.ui.semantics.SemanticsPropertyReceiver

/**
 * Semantics block applied to the receiver.
 */
internal object SemanticsConfigurator : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        z_2.a(semantics)
    }
}
