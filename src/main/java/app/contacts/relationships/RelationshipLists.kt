/*
 * Lays out the relationship lists in one lazy column, with a fixed gap between items taken from
 * the medium_normal_margin dimension. The pending section comes first and exists only when
 * pendingRelationships is non-empty. The accepted list is always an item, even when it is empty,
 * and it receives the delete and offer-protection callbacks. Each callback is passed through
 * unchanged.
 */
package app.contacts.relationships

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import fr.sytabex.appelles.core.model.users.DaltaVo
import fr.sytabex.contacts.R

@Composable
internal fun RelationshipLists(
    modifier: Modifier = Modifier,
    acceptedRelationships: List<DaltaVo>,
    pendingRelationships: List<DaltaVo>,
    onAcceptRelationshipClick: (DaltaVo) -> Unit,
    onDeleteRelationshipClick: (DaltaVo) -> Unit,
    onRejectRelationshipClick: (DaltaVo) -> Unit,
    onOfferProtectionClick: () -> Unit,
) {
    LazyColumn(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.medium_normal_margin)),
    ) {
        // With no pending entries the column holds a single item, so no spacing appears above the
        // accepted list.
        if (pendingRelationships.isNotEmpty()) {
            item {
                showPendingRelationships(
                    pendingRelationships = pendingRelationships,
                    onAcceptRelationshipClick = onAcceptRelationshipClick,
                    onRejectRelationshipClick = onRejectRelationshipClick,
                )
            }
        }
        item {
            AcceptedRelationshipsList(
                acceptedRelationships = acceptedRelationships,
                onDeleteRelationshipClick = onDeleteRelationshipClick,
                onOfferProtectionClick = onOfferProtectionClick,
            )
        }
    }
}
