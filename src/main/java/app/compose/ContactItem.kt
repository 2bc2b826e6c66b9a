/*
 * Renders one contact as a tappable row: an avatar built from the contact's photo URI and display
 * name, then a column with the display name above the email. The row takes the caller's modifier,
 * adds default-margin padding and then the click handler. Tapping calls onClick with no argument,
 * so the caller must bind the contact.
 */
package app.compose

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import app.resources.bookmarks.LocalContact
import app.ui.common.Avatar
import androidx.compose.material3.Text

@Composable
fun ContactItem(
    modifier: Modifier = Modifier,
    contact: LocalContact,
    onClick: () -> Unit
) {
    // Padding comes before clickable in the chain, so the margin sits outside the tappable area.
    Row(
        modifier = modifier
            .padding(dimensionResource(id = R.dimen.margin_default))
            .clickable { onClick() },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(space = dimensionResource(id = R.dimen.margin_small))
    ) {
        Avatar(
            imageUrl = contact.photoUri,
            name = contact.displayName
        )

        // fillMaxWidth takes whatever width is left after the avatar and the small spacing. The
        // name and email are separated by the default margin.
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(dimensionResource(id = R.dimen.margin_default)),
            horizontalAlignment = Alignment.Start
        ) {
            Text(contact.displayName, style = MaterialTheme.typography.titleMedium)
            Text(contact.email, style = MaterialTheme.typography.bodyMedium)
        }
    }
}
