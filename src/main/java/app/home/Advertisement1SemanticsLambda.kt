/*
 * Singleton function object that gives the first advertisement slot the button role for
 * accessibility, so callers reuse one instance.
 */
package app.home

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.role

object Advertisement1SemanticsLambda: (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        receiver.role = Role.Button
    }
}
