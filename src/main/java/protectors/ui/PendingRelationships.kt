/*
 * Renders pending protector relationships as a bold header followed by one card per relationship,
 * and emits nothing when the list is empty. Each card shows the angel's avatar, the angel's name,
 * a pending label and a delete button. The button's click becomes a DeleteRelationshipAction, so
 * the caller's callback receives that card's own DaltaVo. Unlike the accepted list, the number of
 * cards has no cap.
 */
package protectors.ui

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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import app.contacts.lists.DeleteButton
import app.ui.common.Avatar
import app.ui.common.TextCard
import fr.sytabex.appelles.core.model.users.DaltaVo

@Composable
fun PendingRelationshipItem(
    modifier: Modifier = Modifier,
    daltaVo: DaltaVo,
    onDeleteClick: (DaltaVo) -> Unit
) {
    // Surface and onSurface are set explicitly as the container and content colors, and the
    // disabled colors are left Unspecified.
    Card(
        modifier = modifier,
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surface,
            contentColor = MaterialTheme.colorScheme.onSurface,
            disabledContainerColor = Color.Unspecified,
            disabledContentColor = Color.Unspecified
        )
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(dimensionResource(id = R.dimen.text_button_bar_height)),
            horizontalArrangement = Arrangement.spacedBy(dimensionResource(id = R.dimen.text_button_bar_height)),
            verticalAlignment = Alignment.CenterVertically
        ) {
            val angel = daltaVo.angel
            Avatar(
                Modifier.size(dimensionResource(id = R.dimen.avatar_size)),
                angel.photo?.contentUrl,
                angel.displayName
            )
            // weight(1f) gives the text column all the width left after the avatar and button,
            // which keeps the delete button at the row's end.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(dimensionResource(id = R.dimen.text_button_bar_height))
            ) {
                Text(
                    text = daltaVo.angel.displayName,
                    modifier = Modifier.padding(horizontal = dimensionResource(id = R.dimen.text_button_bar_height)),
                    style = MaterialTheme.typography.titleMedium
                )
                TextCard(
                    text = stringResource(id = R.string.user_general_profile_protectors_pending_label),
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            // A DeleteRelationshipAction is itself a () -> Unit, so it is passed directly as
            // onClick. A new instance is created on each recomposition.
            DeleteButton(onClick = DeleteRelationshipAction(daltaVo, onDeleteClick))
        }
    }
}

@Composable
fun PendingRelationships(
    modifier: Modifier = Modifier,
    pendingRelationships: List<DaltaVo>,
    onDeleteRelationshipClick: (DaltaVo) -> Unit
) {
    // With an empty list not even the header is emitted, so the modifier passed in has no effect.
    if (pendingRelationships.isNotEmpty()) {
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.spacedBy(dimensionResource(id = R.dimen.text_button_bar_height)),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(id = R.string.user_general_profile_protectors_pending_header_label),
                style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold)
            )
            // Cards follow list order. Three pending relationships give three cards under one
            // header.
            for (daltaVo in pendingRelationships) {
                PendingRelationshipItem(
                    daltaVo = daltaVo,
                    onDeleteClick = onDeleteRelationshipClick
                )
            }
        }
    }
}
