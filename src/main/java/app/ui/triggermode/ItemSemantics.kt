package app.ui.triggermode

import K0.C_2
import K0.z_2

/**
 * Same body as TitleSemantics, but kept as a separate value for the item.
 */
internal val ItemSemantics: (C_2) -> Unit = { z_2.a(it) }
