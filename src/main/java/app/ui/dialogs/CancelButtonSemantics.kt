package app.ui.dialogs

import K0.z_2
import androidx.compose.ui.semantics.SemanticsPropertyReceiver

object CancelButtonSemantics : (SemanticsPropertyReceiver) -> Unit {
        /**
         * Kept separate from OkButtonSemantics even though both apply the same z_2.a call.
         */
        override operator fun invoke(semantics: SemanticsPropertyReceiver) {
            z_2.a(semantics)
        }
}
