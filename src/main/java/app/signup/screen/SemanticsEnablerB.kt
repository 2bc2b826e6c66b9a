package app.signup.screen

import K0.z_2
import androidx.compose.ui.semantics.SemanticsPropertyReceiver

/**
 * Same body as SemanticsEnabler; one stateless instance shared by all callers.
 */
object SemanticsEnablerB : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(sem: SemanticsPropertyReceiver) {
        z_2.a(sem)
    }
}
