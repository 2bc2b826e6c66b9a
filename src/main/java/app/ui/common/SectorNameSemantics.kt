package app.ui.common

import K0.z_2
import androidx.compose.ui.semantics.SemanticsPropertyReceiver

/**
 * Semantics block applied to the sector name text alongside its test tag.
 */
val SectorNameSemantics: SemanticsPropertyReceiver.() -> Unit = {
    z_2.a(this)
}
