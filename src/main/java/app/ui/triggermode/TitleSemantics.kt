package app.ui.triggermode

import K0.C_2
import K0.z_2

/**
 * Semantics applied to the trigger mode item title.
 */
internal val TitleSemantics: (C_2) -> Unit = { z_2.a(it) }
