/*
 * Gives an element the Button role, which GuardiansButton applies through its semantics modifier.
 */
package app.home

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.role

internal val HomeGuardiansSemantics: SemanticsPropertyReceiver.() -> Unit = {
    role = Role.Button
}
