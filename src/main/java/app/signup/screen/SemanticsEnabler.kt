package app.signup.screen

import K0.z_2
import androidx.compose.ui.semantics.SemanticsPropertyReceiver

/**
 * Holds no state, so one shared instance serves every caller.
 */
object SemanticsEnabler : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(sem: SemanticsPropertyReceiver) {
        z_2.a(sem)
    }
}
