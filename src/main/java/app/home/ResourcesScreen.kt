/*
 * Builds the home resources screen as one scrolling list on a full-size surface. Emergency numbers
 * come first, then sector and organisation advertisements, then a run of navigation buttons, and
 * two optional advertisements at the end. The screen keeps no state of its own. Each click handler
 * it receives is passed down unchanged to the composable that shows the matching entry.
 */
package app.home

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import app.tellania.ui.ProfessionalServicesScreen
import app.ui.emergency.EmergencyServices
import fr.sytabex.appelles.core.model.resources.Advertisement
import fr.sytabex.appelles.core.model.resources.OrganisationAdvertisement

/**
 * The two advertisement slots arrive as State holders and are handed to the panel unread, so this
 * function never reads their values itself.
 */
@Composable
fun ResourcesScreen(
    modifier: Modifier = Modifier,
    advertisement1: State<Advertisement?>,
    advertisement2: State<Advertisement?>,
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
) {
    Surface(
        modifier = modifier.fillMaxSize(),
        color = MaterialTheme.colorScheme.surfaceVariant,
    ) {
        // The caller's modifier goes only on the Surface, so the list just fills whatever space
        // the surface was given.
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            item {
                EmergencyServices(
                    onEmergencyNumberClick = onEmergencyNumberClick,
                    onEmergencyDeafNumberClick = onEmergencyDeafNumberClick,
                )
            }

            // Both composables share one list item, so they scroll and compose together as a
            // single block.
            item {
                SectorScreen(onClick = onSectorClick)
                AdvertisementsScreen(onOrganisationAdvertisementClick = onOrganisationAdvertisementClick)
            }

            item {
                HelplinesButton(
                    onClick = onHelplinesClick,
                )
            }

            item {
                WebLinksButton(
                    onClick = onWebLinksClick,
                )
            }

            item {
                QuestionsAndDiscussionButton(
                    onClick = onQuestionsAndDiscussionsClick,
                )
            }

            item {
                AdvicesScreen(
                    onClick = onAdvicesClick,
                )
            }

            // The label is resolved with stringResource while the item composes, and the icon is a
            // fixed drawable.
            item {
                PoiButton(
                    icon = R.drawable.poi_logo_placeholder,
                    buttonText = stringResource(R.string.home_button_galla_vio),
                    onClick = onGallaVioClick,
                )
            }

            item {
                ProfessionalServicesScreen(
                    onClick = onProfessionalServicesClick,
                )
            }

            // Both slots share one item and one callback, so the handler tells them apart by the
            // Advertisement it is given.
            item {
                AdvertisementPanel.showAdvertisement(advertisement = advertisement1, onClick = onAdvertisementClick)
                AdvertisementPanel.showAdvertisement(advertisement = advertisement2, onClick = onAdvertisementClick)
            }
        }
    }
}
