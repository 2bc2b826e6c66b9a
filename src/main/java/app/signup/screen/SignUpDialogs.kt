/*
 * Shows the sign-up error dialogs. SignUpErrorDialog picks a dialog by error type. An email that
 * already exists gets the dedicated sign-up dialog. Every other error goes to the shared error
 * dialog, and the other-organisation case is logged as an error first. SignUpDialog is a
 * one-button alert whose button and outside or back dismissal both call the same dismiss callback.
 */
@file:OptIn(ExperimentalComposeUiApi::class)

package app.signup.screen

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import app.ui.errors.showErrorDialog
import fr.sytabex.appelles.core.common.domain.errors.AppEllesDomainErrors
import timber.log.Timber
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.ExperimentalComposeUiApi

@Composable
fun SignUpDialog(modifier: Modifier = Modifier, onDismissRequest: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismissRequest,
        confirmButton = {
            Button(onClick = onDismissRequest, modifier = Modifier.semantics { testTagsAsResourceId = true }.testTag("okButton"), content = SignUpComposables.buttonLabelContent)
        },
        modifier = modifier,
        title = SignUpComposables.emailInvalidTitleContent,
        text = SignUpComposables.emailAlreadyUsedContent
    )
}

@Composable
fun SignUpErrorDialog(modifier: Modifier = Modifier, error: Throwable, onDismissRequest: () -> Unit) {
    when (error) {
        is AppEllesDomainErrors.AccountAlreadyExistsInOtherOrganisation -> {
            // Logging does not stop the flow; the user still sees the generic error dialog next.
            Timber.e("Error AccountAlreadyExistsInOtherOrganisation should not be used anymore. If a new organisation exists, we need to handle it here.")
            showErrorDialog(modifier, error, onDismissRequest)
        }

        is AppEllesDomainErrors.EmailAlreadyExists ->
            SignUpDialog(onDismissRequest = onDismissRequest, modifier = modifier)

        else -> showErrorDialog(modifier, error, onDismissRequest)
    }
}
