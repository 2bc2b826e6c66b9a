package app.ui.dialogs

import K0.z_2
import androidx.compose.ui.semantics.SemanticsPropertyReceiver

object OkButtonSemantics : (SemanticsPropertyReceiver) -> Unit {
        /**
         * A singleton, so the same semantics lambda instance is passed on every recomposition.
         */
        override operator fun invoke(semantics: SemanticsPropertyReceiver) {
            z_2.a(semantics)
        }
}
