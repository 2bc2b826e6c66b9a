/*
 * A reusable semantics block that hides the node it is applied to from accessibility services.
 */
package app.relationships

import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.invisibleToUser

/**
 * invisibleToUser is an experimental Compose UI API, so it needs this opt-in.
 */
@OptIn(ExperimentalComposeUiApi::class)
internal object OkButtonSemantics : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(p: SemanticsPropertyReceiver) {
        p.invisibleToUser()
    }
}
