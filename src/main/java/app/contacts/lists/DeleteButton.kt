/*
 * A stateless delete icon button; the caller performs the deletion in onClick.
 */
package app.contacts.lists

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.R

/** Icon button that deletes the contact of its card. */
@Composable
fun DeleteButton(
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // The caller's modifier is applied to the button, not to the icon.
    IconButton(onClick = onClick, modifier = modifier) {
        // The description is what accessibility services announce for the button.
        Icon(Icons.Filled.Delete, contentDescription = stringResource(R.string.delete_contact))
    }
}
