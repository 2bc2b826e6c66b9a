/*
 * Semantics block for the Cancel button that sets testTagsAsResourceId, so its testTag is exposed
 * as a resource ID; the opt-in is needed because that API is experimental.
 */
@file:OptIn(ExperimentalComposeUiApi::class)

package app.accept.relationship

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.ExperimentalComposeUiApi

internal val TagSemanticsCancel: SemanticsPropertyReceiver.() -> Unit = { testTagsAsResourceId = true }
