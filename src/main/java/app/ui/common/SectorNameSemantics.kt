/*
 * Semantics block that turns on testTagsAsResourceId, so UI automation tools can find the sector
 * name's test tag as a resource id.
 */
@file:OptIn(ExperimentalComposeUiApi::class)

package app.ui.common

import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.semantics.SemanticsPropertyReceiver

val SectorNameSemantics: SemanticsPropertyReceiver.() -> Unit = {
    testTagsAsResourceId = true
}
