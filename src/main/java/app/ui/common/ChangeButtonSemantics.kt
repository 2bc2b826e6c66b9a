/*
 * Semantics block that turns on testTagsAsResourceId, so UI automation tools can find this
 * button's test tag as a resource id.
 */
@file:OptIn(ExperimentalComposeUiApi::class)

package app.ui.common

import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.semantics.SemanticsPropertyReceiver

val ChangeButtonSemantics: SemanticsPropertyReceiver.() -> Unit = {
    testTagsAsResourceId = true
}
