/*
 * Renders an email text field with a supporting row beneath it. Text comes in through a
 * State<TextFieldData>, and edits go out through onDisplayNameChanged, so the field shows only
 * what the caller stores back in that state. A remembered flag turns on with the first accepted
 * edit, so the error state and message appear only after the user has typed. The row below shows
 * that message and a character count against the maximum length.
 */
@file:OptIn(ExperimentalComposeUiApi::class)

package app.account.ui

import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.integerResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import app.ui.message.TextFieldData

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun EmailTextField(
    modifier: Modifier = Modifier,
    displayNameData: State<TextFieldData>,
    onDisplayNameChanged: (String) -> Unit
) {
    val requestData = displayNameData.value  // Get the data
    // Edits longer than this are dropped in onValueChange rather than cut down, so pasting too
    // much text leaves the field unchanged.
    val maxLength = integerResource(R.integer.account_max_email_length)

    // Stays false until the first accepted edit; remember keeps it across recompositions, but it
    // resets if the composable leaves the composition.
    val requestFocus = remember { mutableStateOf(false) }
    // Example: before any typing, an invalid value gives false; after one accepted keystroke with
    // an invalid address, it gives true.
    val isError = requestFocus.value && !requestData.isValid

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {

        TextField(
            value = requestData.text,
            onValueChange = {
                if (it.length <= maxLength) {
                    requestFocus.value = true
                    onDisplayNameChanged(it)
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .semantics { testTagsAsResourceId = true }
                .testTag("emailTextField"),
            label = TertiarySingletons.tertiaryLabel,
            placeholder = TertiarySingletons.tertiaryIcon,
            isError = isError,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
            singleLine = true
        )

        Row(
            modifier = Modifier.fillMaxWidth()
        ) {
            var supportingText = ""
            var supportingTextColor = MaterialTheme.colorScheme.primary
            // Repeats the isError test so the message and error color match the field's error
            // state; otherwise the text stays empty in the primary color.
            if (requestFocus.value && !requestData.isValid) {
                supportingText = stringResource(R.string.account_not_valid_email)
                supportingTextColor = MaterialTheme.colorScheme.error
            }
            // Supporting text
            Text(
                text = supportingText,
                modifier = Modifier.weight(1f),
                color = supportingTextColor,
                style = MaterialTheme.typography.bodyMedium
            )

            // Display current character count
            val currentCount = requestData.text.length.toString()
            // With 12 characters and a maximum of 50, this reads 12/50.
            Text(
                text = "$currentCount/$maxLength",
                style = MaterialTheme.typography.bodyMedium
            )

        }
    }
}
