/*
 * Lays out the protectors screen as a full-size surface holding a padded column, with the
 * relationship list above a centered invite button. It takes Compose State holders rather than
 * plain lists and reads their values here, so a change in either list recomposes this layout. Both
 * the list and the button call the same invite callback.
 */
package protectors.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import fr.sytabex.appelles.core.model.users.DaltaVo
import fr.sytabex.contacts.R

/**
 * Écran des protecteurs construit à partir des états des listes.
 *
 * @param modifier Modifier
 * @param acceptedRelationships Liste des protecteurs acceptés
 * @param pendingRelationships Liste des invitations en attente
 * @param onDeleteRelationshipClick Callback pour suppression
 * @param onInviteProtectorClick Callback pour invitation
 */
@Composable
fun Screen(
    modifier: Modifier = Modifier,
    acceptedRelationships: State<List<DaltaVo>>,
    pendingRelationships: State<List<DaltaVo>>,
    onDeleteRelationshipClick: (DaltaVo) -> Unit,
    onInviteProtectorClick: () -> Unit,
) {
    // The caller's modifier applies only to this Surface. Children start from a fresh Modifier, so
    // outer padding or size constraints are not applied again inside.
    Surface(
        modifier.fillMaxSize(),
        color = MaterialTheme.colorScheme.surface
    ) {
        Column(
            modifier = Modifier.fillMaxSize().padding(dimensionResource(R.dimen.context_padding)),
            verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.space_small)),
            horizontalAlignment = Alignment.Start
        ) {
            ProtectorsList(
                acceptedRelationships = acceptedRelationships.value,
                pendingRelationships = pendingRelationships.value,
                onDeleteRelationshipClick = onDeleteRelationshipClick,
                onInviteProtectorClick = onInviteProtectorClick,
                modifier = Modifier.fillMaxWidth()
            )
            // Alignment.CenterHorizontally overrides the column's Start alignment for this button
            // only, while the list above stays full width.
            Button(
                onClick = onInviteProtectorClick,
                modifier = Modifier.align(Alignment.CenterHorizontally)
            ) {
                inviteButtonContent()
            }
        }
    }
}
