/*
 * Shows a scrolling column with one ContactItem per contact. Each item fills the width and has
 * small horizontal padding. Tapping an item passes that contact to onContactSelected.
 */
package app.compose

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import app.resources.bookmarks.LocalContact

@Composable
fun ContactList(
    modifier: Modifier = Modifier,
    contacts: State<List<LocalContact>>,
    onContactSelected: (LocalContact) -> Unit
) {
    LazyColumn(
        modifier = modifier
    ) {
        // The State is read inside the list builder, so a new list value rebuilds the items. No
        // key is given, so items are tracked by their position.
        val contactList = contacts.value

        items(contactList) { contact ->
            ContactItem(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        horizontal = dimensionResource(id = R.dimen.margin_small)
                    ),
                contact = contact,
                onClick = {
                    onContactSelected(contact)
                }
            )
        }
    }
}
