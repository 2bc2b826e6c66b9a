/*
 * Lays out one contact as a surface-coloured card, with the avatar on the left, the name and a
 * fixed protector label stacked in the middle, and a delete button on the right. The delete
 * callback is wrapped in a remembered ActionWrapper, so the button gets the same object across
 * recompositions while the callback stays equal.
 */
package app.contacts.lists

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import app.ui.common.Avatar
import app.ui.common.TextCard
import fr.sytabex.contacts.R

@Composable
fun showContactCard(
    modifier: Modifier = Modifier,
    contactDisplayName: String,
    contactAvatarText: String?,
    onDeleteClick: () -> Unit
) {
    val colors = MaterialTheme.colorScheme
    Card(
        modifier = modifier,
        colors = CardDefaults.cardColors(
            containerColor = colors.surface,
            contentColor = colors.onSurface,
            disabledContainerColor = Color.Unspecified,
            disabledContentColor = Color.Unspecified
        )
    ) {
        // The single item_spacing dimension pads this row, separates its three children, spaces
        // the column and pads the name.
        Row(
            modifier = Modifier.fillMaxWidth().padding(dimensionResource(R.dimen.item_spacing)),
            horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.item_spacing)),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A null avatar text is passed through unchanged, with the display name as the next
            // argument.
            Avatar(
                Modifier.size(dimensionResource(R.dimen.contact_avatar_size)),
                contactAvatarText,
                contactDisplayName
            )
            // Weight 1f gives this column all the width the avatar and delete button leave, so the
            // button stays at the row's end whatever the name length.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.item_spacing))
            ) {
                Text(
                    text = contactDisplayName,
                    modifier = Modifier.padding(horizontal = dimensionResource(R.dimen.item_spacing)),
                    style = MaterialTheme.typography.titleMedium
                )
                // The label is the same resource string for every contact, drawn in the theme
                // primary colour.
                TextCard(text = stringResource(R.string.contact_card_protector_label), color = MaterialTheme.colorScheme.primary)
            }
            // Bouton de suppression du contact
            DeleteButton(onClick = remember(onDeleteClick) { ActionWrapper(onDeleteClick) })
        }
    }
}
