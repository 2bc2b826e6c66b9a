package app.ui.errors

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.AnnotatedString

/**
 * The email address dialog.
 *
 * @param modifier [Modifier] to be applied to the dialog.
 * @param emailAddress email address to display.
 * @param onDismissRequest invoked when the user requests to dismiss the dialog.
 */
@Composable
fun EmailAddressDialog(
    modifier: Modifier = Modifier,
    emailAddress: String,
    onDismissRequest: () -> Unit,
) {
    // The address is passed as a format argument and substituted into the caption resource.
    val body = stringResource(id = R.string.email_copy_dialog_caption, emailAddress)

    EmailAddressDialogContent(
        modifier = modifier,
        body = body,
        emailAddress = emailAddress,
        onDismissRequest = onDismissRequest,
    )
}

/**
 * The email address dialog content.
 * Useful when the dialog [body] has to be explicitly set.
 *
 * @param modifier [Modifier] to be applied to the dialog.
 * @param body body text to display.
 * @param emailAddress email address to display.
 * @param onDismissRequest invoked when the user requests to dismiss the dialog.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun EmailAddressDialogContent(
    modifier: Modifier = Modifier,
    body: String,
    emailAddress: String,
    onDismissRequest: () -> Unit,
) {
    // Read here during composition because the onClick lambda is not composable and cannot read a
    // composition local itself; the lambda captures this instance.
    val clipboardManager = LocalClipboardManager.current

    // The dialog never hides itself: outside taps, back presses and both buttons only call
    // onDismissRequest, so the caller must stop composing it there.
    AlertDialog(
        onDismissRequest = onDismissRequest,
        modifier = modifier,
        confirmButton = {
            Button(
                modifier = Modifier
                    .semantics { testTagsAsResourceId = true }
                    .testTag("copyEmailButton"),
                onClick = {
                    // Copy the address, then close the dialog
                    clipboardManager.setText(AnnotatedString(emailAddress))
                    onDismissRequest()
                },
            ) {
                Text(text = stringResource(id = R.string.error_page_positive_button))
            }
        },
        dismissButton = {
            Button(
                modifier = Modifier
                    .semantics { testTagsAsResourceId = true }
                    .testTag("cancelButton"),
                onClick = onDismissRequest,
            ) {
                Text(text = stringResource(id = R.string.error_page_negative_button))
            }
        },
        title = {
            Text(text = stringResource(id = R.string.email_copy_dialog_title))
        },
        text = {
            Text(text = body)
        },
    )
}

/**
 * The email address dialog for the app's default email address.
 *
 * @param modifier [Modifier] to be applied to the dialog.
 * @param onDismissRequest invoked when the user requests to dismiss the dialog.
 */
@Composable
fun EmailDialog(
    modifier: Modifier = Modifier,
    onDismissRequest: () -> Unit,
) {
    // The address comes from resources, so it follows the current locale's value.
    val emailAddress = stringResource(id = R.string.email_address)
    // The same content with the support caption in place of the one EmailAddressDialog uses.
    EmailAddressDialogContent(
        modifier = modifier,
        body = stringResource(id = R.string.email_copy_dialog_support_caption, emailAddress),
        emailAddress = emailAddress,
        onDismissRequest = onDismissRequest,
    )
}
