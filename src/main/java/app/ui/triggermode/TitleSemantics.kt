@file:OptIn(ExperimentalComposeUiApi::class)

package app.ui.triggermode

import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.ExperimentalComposeUiApi

/**
 * Semantics applied to the trigger mode item title.
 */
internal val TitleSemantics: (SemanticsPropertyReceiver) -> Unit = { it.testTagsAsResourceId = true }
