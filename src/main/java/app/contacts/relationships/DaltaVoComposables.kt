/*
 * Compose UI for protected relationships. AcceptedRelationshipsList shows a title and three slots,
 * filling each slot with a DaltaVoItem card while relationships remain and with an add icon
 * otherwise. A card's delete click passes its DaltaVo up through the caller's callback; an add
 * click calls onOfferProtectionClick.
 */
package app.contacts.relationships

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import app.contacts.lists.drawClickableIcon
import app.contacts.lists.showContactCard
import fr.sytabex.appelles.core.model.users.DaltaVo

@Composable
fun DaltaVoItem(modifier: Modifier = Modifier, daltaVo: DaltaVo,
                          onDeleteClick: (DaltaVo) -> Unit) {
    // The trailing lambda forwards this item's DaltaVo to onDeleteClick; contactAvatarText
    // receives the photo's content URL, or null when there is no photo.
    showContactCard(modifier,
        contactDisplayName = daltaVo.protectedUser.displayName,
        contactAvatarText = daltaVo.protectedUser.photo?.contentUrl) {
        onDeleteClick(daltaVo)
    }
}

@Composable
fun AcceptedRelationshipsList(modifier: Modifier = Modifier,
                              acceptedRelationships: List<DaltaVo>,
                              onDeleteRelationshipClick: (DaltaVo) -> Unit,
                              onOfferProtectionClick: () -> Unit) {
    Column(modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(dimensionResource(id = R.dimen.spacing_small)),
        horizontalAlignment = Alignment.Start) {
        // The title depends only on emptiness, so one or two relationships already use
        // who_you_protect.
        val resId = if (acceptedRelationships.isEmpty()) R.string.who_do_you_protect_title
        else R.string.who_you_protect
        Text(text = stringResource(id = resId),
            style = MaterialTheme.typography.subtitle2.copy(fontWeight = FontWeight.Bold))
        // Three slots: existing relationships first, an add button for each empty one
        repeat(3) { index ->
            acceptedRelationships.getOrNull(index)?.apply {
                // getOrNull gives null past the list's end, which falls through to the add icon,
                // and relationships beyond the third are not drawn; e.g. two relationships give
                // two cards and then one icon.
                DaltaVoItem(daltaVo = this, onDeleteClick = onDeleteRelationshipClick)
            } ?: drawClickableIcon(contentDescription = stringResource(id = R.string.add_button),
                onClick = onOfferProtectionClick)
        }
    }
}
