/*
 * Renders a single-line search field whose text is owned by the caller. Each edit is passed to
 * onSearchTextChanged, and the field shows whatever text comes back in. Pressing the keyboard's
 * Done action first calls onSearchTextValidated, then clears focus and hides the soft keyboard.
 */
package app.poi.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import fr.sytabex.appelles.R

/**
 * Provides a search bar.
 * @param modifier the [Modifier] to be applied to this search bar
 * @param text the text entered in the search bar
 * @param onSearchTextChanged the callback invoked when the search bar text changes, without line breaks
 * @param onSearchTextValidated the callback invoked when the search bar text is validated
 */
@Composable
fun PoiSearchBar(
    modifier: Modifier = Modifier,
    text: String = "",
    onSearchTextChanged: (String) -> Unit,
    onSearchTextValidated: () -> Unit,
) {
    // The controller is nullable, hence the safe call when hiding the keyboard in onDone.
    val keyboardController = LocalSoftwareKeyboardController.current
    // Remembered so the same FocusRequester instance survives recomposition and stays attached
    // through the focusRequester modifier.
    val focusRequester = remember { FocusRequester() }
    val focusManager = LocalFocusManager.current

    // The field only changes when the caller updates text, because value is always the caller's
    // string. maxLines = 1 does not stop pasted line breaks, so onValueChange strips every newline
    // and carriage return before reporting. For example, pasting "a\r\nb" reports "ab".
    TextField(
        value = text,
        modifier = modifier
            .fillMaxWidth()
            .focusRequester(focusRequester),
        colors = TextFieldDefaults.colors(
            focusedTextColor = MaterialTheme.colorScheme.onSurface,
            focusedContainerColor = MaterialTheme.colorScheme.surface,
            unfocusedContainerColor = MaterialTheme.colorScheme.surface,
            cursorColor = MaterialTheme.colorScheme.onSurface,
        ),
        placeholder = { Text(stringResource(R.string.poi_search_placeholder)) },
        leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text, imeAction = ImeAction.Done),
        keyboardActions = KeyboardActions(
            onDone = {
                onSearchTextValidated()
                focusManager.clearFocus()
                keyboardController?.hide()
            }
        ),
        maxLines = 1,
        onValueChange = { poiName ->
            val safeValue = poiName
                .replace("\n", "")
                .replace("\r", "")

            onSearchTextChanged(safeValue)
        },
    )
}
