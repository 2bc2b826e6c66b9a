package app.ui.screens

import K0.z_2

import androidx.compose.ui.semantics.SemanticsPropertyReceiver

/**
 * The semantics applied to the finish button.
 */
@Suppress("ObjectPropertyName")
val SemanticsInit: SemanticsPropertyReceiver.() -> Unit = { z_2.a(this) }
