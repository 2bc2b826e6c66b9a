/*
 * Holds shared composable slots for the sign-up dialog: the OK button label, the invalid-email
 * title and the already-used-email text. The title and text carry test tags that semantics exposes
 * as resource ids, so UI tests can find them by id. Exposing them that way needs the experimental
 * Compose UI opt-in, which is declared for the whole file.
 */
@file:OptIn(ExperimentalComposeUiApi::class)

package app.signup.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import fr.sytabex.app_elles.R
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.ExperimentalComposeUiApi

object SignUpComposables {
    val buttonLabelContent: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.tiOkGeneric)) }

    val emailInvalidTitleContent: @Composable () -> Unit = {
        Text(stringResource(R.string.signup_email_invalid_title), modifier = Modifier.semantics { testTagsAsResourceId = true }.testTag("emailInvalidTitle")) }

    val emailAlreadyUsedContent: @Composable () -> Unit = {
        Text(stringResource(R.string.signup_email_already_used_text), modifier = Modifier.semantics { testTagsAsResourceId = true }.testTag("emailAlreadyUsedText")) }
}
