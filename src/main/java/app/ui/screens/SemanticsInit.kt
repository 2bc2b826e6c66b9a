@file:OptIn(ExperimentalComposeUiApi::class)

package app.ui.screens

import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.ExperimentalComposeUiApi

import androidx.compose.ui.semantics.SemanticsPropertyReceiver

/**
 * The semantics applied to the finish button.
 */
@Suppress("ObjectPropertyName")
val SemanticsInit: SemanticsPropertyReceiver.() -> Unit = { testTagsAsResourceId = true }
