/*
 * Semantics block that exposes Compose test tags as resource ids. It needs the file-level opt-in
 * because that property is experimental.
 */
@file:OptIn(ExperimentalComposeUiApi::class)

package app.account.ui

import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.semantics.SemanticsPropertyReceiver

internal val SemanticsConfigurer: SemanticsPropertyReceiver.() -> Unit = {
  testTagsAsResourceId = true
}
