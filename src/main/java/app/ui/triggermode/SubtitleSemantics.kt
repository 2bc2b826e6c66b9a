/*
 * Sets testTagsAsResourceId on the receiving semantics node, letting UI Automator find test tags
 * as resource IDs.
 */
@file:OptIn(ExperimentalComposeUiApi::class)

package app.ui.triggermode

import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.ExperimentalComposeUiApi

internal val SubtitleSemantics: (SemanticsPropertyReceiver) -> Unit = { it.testTagsAsResourceId = true }
