/*
 * Shares one semantics block that exposes Compose test tags as resource IDs; the file-level opt-in
 * is needed for that experimental API.
 */
@file:OptIn(ExperimentalComposeUiApi::class)

package app.ui.resetpassword

import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.semantics.SemanticsPropertyReceiver

object SendButtonSemantics {

    val instance: (SemanticsPropertyReceiver) -> Unit = { semanticsPropertyReceiver: SemanticsPropertyReceiver ->

        semanticsPropertyReceiver.testTagsAsResourceId = true
    }
}
