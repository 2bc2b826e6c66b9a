/*
 * Renders the pending relationship invitations as cards. showPendingRelationships draws nothing
 * when its list is empty. Otherwise it shows a bold title and then one showRelationship card per
 * DaltaVo. Each card shows the protected user's avatar and display name, with accept and reject
 * buttons that pass that card's DaltaVo to the caller's callbacks. Nothing here holds state.
 */
package app.contacts.relationships

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardColors
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import app.ui.common.Avatar
import fr.sytabex.appelles.core.model.users.DaltaVo

// This is the card that will show the relationship to invite the user
@Composable
fun showRelationship(
    modifier: Modifier = Modifier,
    daltaVo: DaltaVo,
    onAcceptClick: (DaltaVo) -> Unit,
    onRejectClick: (DaltaVo) -> Unit
) {
    // Only containerColor and contentColor come from the theme's surface pair, and the disabled
    // colors are left Unspecified.
    Card(
        modifier = modifier,
        colors = CardColors(
            containerColor = MaterialTheme.colorScheme.surface,
            contentColor = MaterialTheme.colorScheme.onSurface,
            disabledContainerColor = Color.Unspecified,
            disabledContentColor = Color.Unspecified,
        )
    ) {
        // The row is padded and spaced by the same default_margin, so the avatar and the text
        // column sit one margin apart and are centered vertically.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.default_margin)),
            modifier = Modifier
                .fillMaxWidth()
                .padding(dimensionResource(R.dimen.default_margin))
        ) {
            // The photo URL is read through a safe call, so a protected user with no photo passes
            // null as imageUrl.
            Avatar(modifier = Modifier.size(dimensionResource(R.dimen.user_photo_image_size)),
                   imageUrl = daltaVo.protectedUser.photo?.contentUrl,
                   name = daltaVo.protectedUser.displayName
            )
            // weight(1f) gives this column whatever width the fixed-size avatar leaves.
            Column(
                verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.default_margin)),
                modifier = Modifier
                    .padding(horizontal = dimensionResource(R.dimen.default_margin))
                    .weight(1f)
            ) {
                Text(
                    text = daltaVo.protectedUser.displayName,
                    style = MaterialTheme.typography.titleMedium,
                )
                Row(
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.default_margin)),
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // This local shadows the modifier parameter. Both buttons reuse the same
                    // weight(1f), so each takes half of the row's width after spacing, and
                    // changing it changes both.
                    val modifier = Modifier.weight(1f)
                    // The click lambdas capture this card's daltaVo, so the caller learns which
                    // invitation was answered.
                    Button(
                        onClick = { onAcceptClick(daltaVo) },
                        modifier = modifier
                    ) {
                        Text(text = stringResource(R.string.accept_relationship_button))
                    }
                    // Reject uses the theme's error and onError colors, while accept keeps the
                    // default button colors.
                    Button(
                        onClick = { onRejectClick(daltaVo) },
                        colors = ButtonDefaults.buttonColors(
                            containerColor = MaterialTheme.colorScheme.error,
                            contentColor = MaterialTheme.colorScheme.onError
                        ),
                        modifier = modifier
                    ) {
                        Text(text = stringResource(R.string.reject_relationship_button))
                    }
                }
            }
        }
    }
}

@Composable
fun showPendingRelationships(
    modifier: Modifier = Modifier,
    pendingRelationships: List<DaltaVo>,
    onAcceptRelationshipClick: (DaltaVo) -> Unit,
    onRejectRelationshipClick: (DaltaVo) -> Unit
) {
    // If there are no pending invitations, don't print anything
    if (pendingRelationships.isEmpty()) {
        return
    }
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.default_margin)),
        horizontalAlignment = Alignment.Start
    ) {
        // The title is drawn once above all the cards, and only after the empty-list return has
        // been passed.
        Text(
            text = stringResource(R.string.send_angel_invitation_card_title),
            style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold)
        )
        // Cards are emitted in list order with the default Modifier, so the modifier parameter
        // only affects the surrounding column. The callbacks are forwarded unchanged.
        pendingRelationships.forEach { daltaVo ->
            showRelationship(
                daltaVo = daltaVo,
                onAcceptClick = onAcceptRelationshipClick,
                onRejectClick = onRejectRelationshipClick
            )
        }
    }
}
