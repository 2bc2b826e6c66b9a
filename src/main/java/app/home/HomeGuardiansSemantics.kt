package app.home

import androidx.compose.ui.semantics.SemanticsPropertyReceiver

/**
 * Kept as a lambda value so it can be passed directly to Modifier.semantics.
 */
internal val HomeGuardiansSemantics: SemanticsPropertyReceiver.() -> Unit = {
    applyButtonSemantics()
}
