/*
 * Renders the home screen from a Hilt-provided view model: its flows are collected as Compose
 * state and passed down with the caller's click callbacks to a resources section and a header
 * stacked in a column. A protection status alert is overlaid at the bottom. That alert can ask to
 * show a permissions dialog, whose visibility is the only state the screen owns.
 */
package app.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import fr.sytabex.appelles.core.model.resources.Advertisement
import fr.sytabex.appelles.core.model.resources.OrganisationAdvertisement
import fr.sytabex.home.ui.HomeScreenViewModel

@Composable
fun HomeScreen(modifier: Modifier = Modifier,
    model: HomeScreenViewModel = hiltViewModel(),
    onEmergencyNumberClick: (String) -> Unit,
    onEmergencyDeafNumberClick: (String) -> Unit,
    onHelplinesClick: () -> Unit,
    onGallaVioClick: () -> Unit,
    onWebLinksClick: () -> Unit,
    onQuestionsAndDiscussionsClick: () -> Unit,
    onProfessionalServicesClick: () -> Unit,
    onAdvicesClick: () -> Unit,
    onAdvertisementClick: (Advertisement) -> Unit,
    onOrganisationAdvertisementClick: (OrganisationAdvertisement) -> Unit,
    onSectorClick: () -> Unit,
    onSettingsClick: () -> Unit,
    onAlertsBellClick: () -> Unit,
    onGuardiansClick: () -> Unit,
    onStartAlert: () -> Unit,
    onOpenPermissions: () -> Unit
) {
    // Whether the permissions dialog is shown
    val visibleState = remember {
        // Starts false, so the dialog stays hidden until the protection alert calls onShow;
        // remember keeps the flag across recompositions only.
        mutableStateOf(false)
    }
    Scaffold { paddingValues ->
        Box(modifier = modifier.padding(paddingValues), contentAlignment = Alignment.TopStart) {
            Column(verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start) {
                // The State objects themselves are handed to ResourcesScreen, leaving the reads of
                // their values to that composable.
                val advertisement1 = model.firstAdvertisementFlow.collectAsState()
                val advertisement2 = model.secondAdvertisementFlow.collectAsState()
                // weight(1f) gives this section the height left over after the header
                // is measured.
                ResourcesScreen(Modifier.weight(1f),
                        advertisement1,
                        advertisement2,
                        onEmergencyNumberClick,
                        onEmergencyDeafNumberClick,
                        onHelplinesClick,
                        onGallaVioClick,
                        onWebLinksClick,
                        onQuestionsAndDiscussionsClick,
                        onProfessionalServicesClick,
                        onAdvicesClick,
                        onAdvertisementClick,
                        onOrganisationAdvertisementClick,
                        onSectorClick)
                // Both header values are collected here and passed as State, like the
                // advertisement flows above.
                val angelsCount = model.angelsCountState.collectAsState()
                val liveReceivedAlertsIds = model.liveReceivedAlertIdsFlow.collectAsState()
                HomeHeader(angelsCount = angelsCount,
                        liveReceivedAlertsIds = liveReceivedAlertsIds,
                        onSettingsClick = onSettingsClick,
                        onAlertsBellClick = onAlertsBellClick,
                        onGuardiansClick = onGuardiansClick)
            }
            // This alert is declared after the Column inside the same Box, so it is drawn over the
            // column and pinned to its bottom center.
            val protectionStatus = model.protectionStatusFlow.collectAsState()
            // Without keys, remember keeps one lambda instance across recompositions; it can
            // capture visibleState because that holder is itself remembered.
            val onShow = remember {
                { visibleState.value = true }
            }
            ProtectionStatusAlert.showProtectionStatus(Modifier.align(Alignment.BottomCenter),
                    protectionStatus,
                    onStartAlert,
                    onShow)
        }
    }
    // The dialog sits outside the Scaffold and is in the composition only while the flag is true.
    if (visibleState.value) {
        val onDismiss = remember {
            { visibleState.value = false }
        }
        // Keyed on onOpenPermissions so a new callback from the caller replaces the cached lambda;
        // onDismiss needs no key because it only writes the flag.
        val onConfirm = remember(onOpenPermissions) {
            {
                // The flag is cleared before the caller's callback runs, so the dialog is closed
                // even if that callback leaves the screen.
                visibleState.value = false
                onOpenPermissions()
            }
        }
        PermissionsDialog.showPermissionsDialog(onDismissRequest = onDismiss,
                onOpenPermissions = onConfirm)
    }
}
