/*
 * Semantics block that marks a node as a heading for accessibility.
 */
package app.sector.ui

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.heading

internal val SectorTitleSemantics: SemanticsPropertyReceiver.() -> Unit = {
    heading()
}
