/*
 * Renders a one-line search field whose text comes from a caller-held State, with edits sent back
 * through a callback after line breaks are stripped. The caller owns the text, so the shown value
 * changes only once the caller updates searchText. Pressing Done on the keyboard clears focus and
 * hides the soft keyboard.
 */
package app.compose

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType

@Composable
fun SearchField(
    modifier: Modifier = Modifier,
    searchText: State<String>,
    onSearchTextChanged: (String) -> Unit
) {
    val focusManager = LocalFocusManager.current
    // remember keeps one FocusRequester across recompositions, so the modifier stays bound to the
    // same requester.
    val focusRequester = remember { FocusRequester() }
    // The controller can be null, which is why the Done handler hides through a safe call.
    val keyboard = LocalSoftwareKeyboardController.current

    // Text and container colours match in both states and both indicators are transparent, so
    // focus changes little visibly.
    val colors = TextFieldDefaults.colors(
        focusedTextColor = MaterialTheme.colorScheme.onSurface,
        unfocusedTextColor = MaterialTheme.colorScheme.onSurface,
        focusedContainerColor = MaterialTheme.colorScheme.surface,
        unfocusedContainerColor = MaterialTheme.colorScheme.surface,
        focusedIndicatorColor = Color.Transparent,
        unfocusedIndicatorColor = Color.Transparent,
        cursorColor = MaterialTheme.colorScheme.onSurface,
    )

    // Keyed on onSearchTextChanged, the same lambda is reused until the caller passes a new
    // callback.
    TextField(
        value = searchText.value,
        onValueChange = remember(onSearchTextChanged) {
            { poiName: String ->
                // Ensure only single line and no line breaks
                val singleLineText = poiName
                    .replace("\n", "")
                    .replace("\r", "")
                // A pasted "cafe\r\nbar" arrives as "cafebar", with the parts joined without a
                // space.
                onSearchTextChanged(singleLineText)
            }
        },
        modifier = modifier
            .fillMaxWidth()
            .focusRequester(focusRequester),
        placeholder = SearchFieldComposables.placeholder,
        leadingIcon = SearchFieldComposables.leadingIcon,
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Text,
            imeAction = ImeAction.Done
        ),
        keyboardActions = KeyboardActions(
            onDone = {
                focusManager.clearFocus()
                keyboard?.hide()
            }
        ),
        maxLines = 1,
        colors = colors
    )
}
