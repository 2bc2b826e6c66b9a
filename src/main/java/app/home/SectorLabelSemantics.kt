package app.home

import androidx.compose.ui.semantics.SemanticsPropertyReceiver

/**
 * Applied to every sector label through its semantics modifier.
 */
internal val SectorLabelSemantics: SemanticsPropertyReceiver.() -> Unit = {
    K0.z_2.a(this)
}
