/*
 * Lays out contact search as a column, with a full-width search field above a full-width contact
 * list. The caller owns the query text and the contact list as Compose State and gets edits and
 * selections back through the two callbacks, so this code holds no state of its own.
 */
package app.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.resources.bookmarks.LocalContact

object ContactSearchComposables {

    @Composable
    fun ContactSearch(
        modifier: Modifier = Modifier,
        contacts: State<List<LocalContact>>,
        searchText: State<String>,
        onSearchTextChanged: (String) -> Unit,
        onContactSelected: (LocalContact) -> Unit
    ) {
        // Only the outer column takes the caller's modifier; each child gets its own full-width
        // modifier.
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            SearchField(
                modifier = Modifier.fillMaxWidth(),
                searchText = searchText,
                onSearchTextChanged = onSearchTextChanged,
            )
            ContactList(
                modifier = Modifier.fillMaxWidth(),
                contacts = contacts,
                onContactSelected = onContactSelected
            )
        }
    }
}
