/*
 * Builds a shared semantics block that exposes Compose test tags as Android resource IDs.
 */
@file:OptIn(ExperimentalComposeUiApi::class)

package app.home
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.ExperimentalComposeUiApi

import androidx.compose.ui.semantics.SemanticsPropertyReceiver

internal val SectorLabelSemantics: SemanticsPropertyReceiver.() -> Unit = {
    testTagsAsResourceId = true
}
