/*
 * Lays out the relationships screen: a surfaceVariant surface that holds RelationshipLists above a
 * centered offer-protection button. Both State parameters are read through value in this scope, so
 * the section recomposes when either list changes and passes plain lists down. All user actions
 * leave through the callbacks.
 */
package app.contacts.relationships

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import fr.sytabex.appelles.core.model.users.DaltaVo

/**
 * The caller's modifier is always followed by fillMaxSize, so the section claims all the space it
 * is given.
 */
@Composable
fun showRelationshipSection(
    modifier: Modifier = Modifier,
    acceptedRelationships: State<List<DaltaVo>>,
    pendingRelationships: State<List<DaltaVo>>,
    onAcceptRelationshipClick: (DaltaVo) -> Unit,
    onDeleteRelationshipClick: (DaltaVo) -> Unit,
    onRejectRelationshipClick: (DaltaVo) -> Unit,
    onOfferProtectionClick: () -> Unit
) {
    // Declare the layout that will show the different relationships
    Surface(
        color = MaterialTheme.colorScheme.surfaceVariant,
        modifier = modifier.fillMaxSize(),
    ) {
        // section_padding pads the column, while default_margin spaces its children.
        Column(
            verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.default_margin)),
            modifier = Modifier
                .fillMaxSize()
                .padding(dimensionResource(R.dimen.section_padding))
        ) {
            // relationships
            RelationshipLists(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                acceptedRelationships = acceptedRelationships.value,
                pendingRelationships = pendingRelationships.value,
                onAcceptRelationshipClick = onAcceptRelationshipClick,
                onDeleteRelationshipClick = onDeleteRelationshipClick,
                onRejectRelationshipClick = onRejectRelationshipClick,
                onOfferProtectionClick = onOfferProtectionClick
            )
            // RelationshipLists has weight(1f), so it takes the height the button leaves and the
            // button stays at the bottom. The same onOfferProtectionClick is also handed to
            // RelationshipLists.
            Button(
                onClick = onOfferProtectionClick,
                modifier = Modifier.align(Alignment.CenterHorizontally)
            ) {
                Text(text = stringResource(R.string.start_offer_protection_button))
            }
        }
    }
}
