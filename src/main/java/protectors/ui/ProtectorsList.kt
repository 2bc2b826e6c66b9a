/*
 * Builds a lazy vertical column whose first item is always the accepted-relationships section and
 * whose second item exists only when pending invitations are present. Both sections get the same
 * delete callback, so the caller decides how deletion is handled.
 */
package protectors.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import fr.sytabex.appelles.core.model.users.DaltaVo
import fr.sytabex.contacts.R

/**
 * Composable pour la liste des protecteurs
 */
@Composable
fun ProtectorsList(
    modifier: Modifier = Modifier,
    acceptedRelationships: List<DaltaVo>,
    pendingRelationships: List<DaltaVo>,
    onDeleteRelationshipClick: (DaltaVo) -> Unit,
    onInviteProtectorClick: () -> Unit
) {
    LazyColumn(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.context_padding))
    ) {
        // Section : Protecteurs actifs
        item {
            // Emitted even when the accepted list is empty, and it is the only section given the
            // invite callback.
            AcceptedRelationships(
                modifier = Modifier,
                acceptedRelationships = acceptedRelationships,
                onDeleteRelationshipClick = onDeleteRelationshipClick,
                onInviteProtectorClick = onInviteProtectorClick
            )
        }

        // Section : Invitations en attente (si il y en a)
        if (pendingRelationships.isNotEmpty()) {
            // When nothing is pending, the item is left out. This avoids an empty section and the
            // extra context_padding gap that spacedBy would add before it.
            item {
                PendingRelationships(
                    modifier = Modifier,
                    pendingRelationships = pendingRelationships,
                    onDeleteRelationshipClick = onDeleteRelationshipClick
                )
            }
        }
    }
}
