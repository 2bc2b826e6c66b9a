package protectors.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import app.ui.compose.DeleteRelationshipDialog
import fr.sytabex.appelles.core.model.users.DaltaVo
import fr.sytabex.contacts.ui.lists.protectors.ProtectorsViewModel
import app.ui.dialog.ErrorDialog

/**
 * State holder pour la liste des protecteurs
 */
@Composable
fun Screen(
    modifier: Modifier = Modifier,
    model: ProtectorsViewModel = hiltViewModel(),
    onInviteProtectorClick: () -> Unit
) {
    // Gestion des erreurs
    var error by remember { mutableStateOf<Throwable?>(null) }
    
    // État pour suivre la relation sélectionnée pour suppression
    var selectedRelationship by remember { mutableStateOf<DaltaVo?>(null) }
    
    // Collecte des états depuis le ViewModel
    val acceptedRelationships = model.protectorsList.collectAsState(initial = emptyList())
    // Both flows start from an empty list, so before the first emission the accepted section shows
    // no protectors and the pending section is not drawn. The State objects are passed down, so
    // their values are read inside the surface content rather than here.
    val pendingRelationships = model.protectorsState.collectAsState(initial = emptyList())

    // Rendu de l'écran
    Screen(
        acceptedRelationships = acceptedRelationships,
        pendingRelationships = pendingRelationships,
        onDeleteRelationshipClick = { relationship -> selectedRelationship = relationship },
        onInviteProtectorClick = onInviteProtectorClick,
        modifier = modifier
    )

    // Afficher la boîte de dialogue de suppression uniquement si une relation est sélectionnée
    selectedRelationship?.let { relationship ->
        DeleteRelationshipDialog(
            relationship = relationship,
            onCancelClick = { selectedRelationship = null },
            onRelationDeleted = {
                // Réinitialiser après succès
                selectedRelationship = null
            },
            onError = { e ->
                selectedRelationship = null
                error = e
            }
        )
    }
    
    // Boîte de dialogue d'erreur
    error?.let { currentError ->
        ErrorDialog(
            error = currentError,
            onDismissRequest = { error = null }
        )
    }
}
