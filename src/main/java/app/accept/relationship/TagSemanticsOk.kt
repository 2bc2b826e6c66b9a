@file:OptIn(ExperimentalComposeUiApi::class)

package app.accept.relationship

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.ExperimentalComposeUiApi

/**
 * Passed as the OK button's semantics properties; sets testTagsAsResourceId on the receiver.
 */
internal val TagSemanticsOk: SemanticsPropertyReceiver.() -> Unit = { testTagsAsResourceId = true }
