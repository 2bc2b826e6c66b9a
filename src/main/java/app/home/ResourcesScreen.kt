package app.home

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.State
import fr.sytabex.appelles.core.model.resources.Advertisement
import fr.sytabex.appelles.core.model.resources.OrganisationAdvertisement

/**
 * Holds no state of its own. Every click is passed to the caller's lambdas, so what each click
 * leads to is decided outside this screen.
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
        // Takes a fresh Modifier so the caller's modifier is applied only once, on the outer
        // wrapper, not again here.
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            // Item order is the on-screen order. Emergency numbers come first, so they are at the
            // top before any scrolling.
            item {
                EmergencyNumberSection(
                    onEmergencyNumberClick = onEmergencyNumberClick,
                    onEmergencyDeafNumberClick = onEmergencyDeafNumberClick,
                )
            }

            item {
                OrganisationAdvertisementSection(
                    onOrganisationAdvertisementClick = onOrganisationAdvertisementClick,
                    onSectorClick = onSectorClick,
                )
            }

            item {
                HelplinesSection(
                    onHelplinesClick = onHelplinesClick,
                )
            }

            item {
                WebLinksSection(
                    onWebLinksClick = onWebLinksClick,
                )
            }

            item {
                QuestionsAndDiscussionsSection(
                    onQuestionsAndDiscussionsClick = onQuestionsAndDiscussionsClick,
                )
            }

            item {
                AdvicesKnowledgeSection(
                    onAdvicesClick = onAdvicesClick,
                )
            }

            item {
                GallaVioSection(
                    onGallaVioClick = onGallaVioClick,
                )
            }

            item {
                ProfessionalServicesSection(
                    onProfessionalServicesClick = onProfessionalServicesClick,
                )
            }

            // Both advertisements may be null. This screen does not check them and passes them to
            // the section unchanged.
            item {
                ResourcesAdvertisementsSection(
                    advertisement1 = advertisement1,
                    advertisement2 = advertisement2,
                    onAdvertisementClick = onAdvertisementClick,
                )
            }
        }
    }
}
