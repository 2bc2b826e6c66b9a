package app.accept.relationship

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import K0.z_2

/**
 * Passed as the cancel button's semantics properties; body matches TagSemanticsOk.
 */
internal val TagSemanticsCancel: SemanticsPropertyReceiver.() -> Unit = { z_2.a(this) }
