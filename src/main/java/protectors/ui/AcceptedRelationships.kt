/*
 * Renders the accepted protector relationships as a header followed by exactly three slots. A
 * filled slot shows a contact card for the relationship's angel, and an empty slot shows an invite
 * icon. Deletion and invitation are reported to the caller through callbacks, and the code keeps
 * no state of its own.
 */
package protectors.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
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
fun AcceptedRelationshipItem(
    modifier: Modifier = Modifier,
    daltaVo: DaltaVo,
    onDeleteClick: (DaltaVo) -> Unit
) {
    val angel = daltaVo.angel
    // The trailing lambda passed to showContactCard forwards the whole DaltaVo, not just the
    // angel, so the caller can tell which relationship to delete.
    showContactCard(
        modifier,
        angel.displayName,
        angel.photo?.contentUrl
    ) {
        onDeleteClick(daltaVo)
    }
}

@Composable
fun AcceptedRelationships(
    modifier: Modifier = Modifier,
    acceptedRelationships: List<DaltaVo>,
    onDeleteRelationshipClick: (DaltaVo) -> Unit,
    onInviteProtectorClick: () -> Unit
) {
    // The loop draws only indices 0 to 2, so relationships at index 3 and above are never shown.
    val maxRelationships = 3

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(dimensionResource(id = R.dimen.text_button_bar_height)),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = if (acceptedRelationships.isEmpty()) {
                stringResource(id = R.string.user_general_profile_protectors_accepted_empty_header_label)
            } else {
                stringResource(id = R.string.user_general_profile_protectors_accepted_header_label)
            },
            style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold)
        )
        // Fixed number of slots; each empty slot shows an invite action instead
        for (i in 0 until maxRelationships) {
            // The let block returns the composable's Unit, which is non-null, so the elvis branch
            // runs only when getOrNull finds no item. With two relationships, slots 0 and 1 show
            // cards and slot 2 shows the invite icon. With five, three cards are shown and no
            // invite icon appears.
            acceptedRelationships.getOrNull(i)?.let { daltaVo ->
                AcceptedRelationshipItem(
                    daltaVo = daltaVo,
                    onDeleteClick = onDeleteRelationshipClick
                )
            } ?: drawClickableIcon(
                contentDescription = stringResource(R.string.invite_humanright_protector_title),
                onClick = onInviteProtectorClick
            )
        }
    }
}
