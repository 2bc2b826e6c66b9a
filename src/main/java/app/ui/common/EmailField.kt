/*
 * Renders a single-line email input with an error message and a character counter below it.
 * EmailField unwraps a State of TextFieldData into text and validity for EmailTextField.
 * EmailTextField keeps no copy of the text: each accepted edit goes to the caller through
 * onEmailChanged, and the caller must pass the new value back in. A remembered wasEdited flag
 * hides the invalid-email error until the user first changes the text.
 */
package app.ui.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.integerResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import app.R
import app.ui.message.TextFieldData

/**
 * Reads emailData.value during composition, so the field recomposes whenever the caller updates
 * that state.
 */
@Composable
fun EmailField(
    modifier: Modifier = Modifier,
    emailData: State<TextFieldData>,
    onEmailChanged: (String) -> Unit,
    enabled: Boolean = true
) {
    EmailTextField(
        modifier = modifier,
        email = emailData.value.text,
        isValid = emailData.value.isValid,
        onEmailChanged = onEmailChanged,
        enabled = enabled
    )
}

@Composable
fun EmailTextField(
    modifier: Modifier = Modifier,
    email: String,
    isValid: Boolean,
    onEmailChanged: (String) -> Unit,
    enabled: Boolean = true
) {
    // The upper length bound for accepted input, also shown as the counter's denominator.
    val maxCharacters = integerResource(R.integer.text_max)
    // Starts false, so a blank or prefilled invalid value shows no error at first; it is kept
    // across recompositions but not if the field leaves composition.
    var wasEdited by remember { mutableStateOf(false) }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start
    ) {
        TextField(
            value = email,
            onValueChange = {
                // Input beyond the character limit is ignored
                if (it.length <= maxCharacters) {
                    // Set only on an accepted change, so an edit rejected for length does not turn
                    // the error on.
                    wasEdited = true
                    onEmailChanged(it)
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .semantics(mergeDescendants = false, EmailSemantics)
                .testTag("emailTextField"),
            label = { Text(text = stringResource(R.string.email_label)) },
            placeholder = { Text(text = stringResource(R.string.email_placeholder)) },
            isError = wasEdited && !isValid,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
            singleLine = true,
        )

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Same condition as isError above, so the red field and the message below always
            // appear together.
            val showError = wasEdited && !isValid
            val text = if (showError) stringResource(R.string.email_incorrect) else ""
            val color = if (showError) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary

            Text(
                text = text,
                modifier = Modifier.weight(1f),
                color = color,
                style = MaterialTheme.typography.bodyMedium
            )

            if (enabled) {
                Text(
                    text = "${email.length}/$maxCharacters",
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }
    }
}
