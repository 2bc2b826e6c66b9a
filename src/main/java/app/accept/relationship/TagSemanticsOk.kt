package app.accept.relationship

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import K0.z_2

/**
 * Passed as the OK button's semantics properties; applies z_2.a to the receiver.
 */
internal val TagSemanticsOk: SemanticsPropertyReceiver.() -> Unit = { z_2.a(this) }
