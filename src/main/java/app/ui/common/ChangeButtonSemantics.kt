package app.ui.common

import K0.z_2
import androidx.compose.ui.semantics.SemanticsPropertyReceiver

/**
 * Semantics block applied to the change-sector button alongside its test tag.
 */
val ChangeButtonSemantics: SemanticsPropertyReceiver.() -> Unit = {
    z_2.a(this)
}
