package app.signup.screen

import K0.z_2
import androidx.compose.ui.semantics.SemanticsPropertyReceiver

/**
 * Same body as SemanticsEnabler and SemanticsEnablerB; one stateless shared instance.
 */
object SemanticsEnablerC : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(sem: SemanticsPropertyReceiver) {
        z_2.a(sem)
    }
}
