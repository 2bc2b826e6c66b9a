/*
 * Appends the home screen's fourteen lazy list items in a fixed order: header, editorial block,
 * organisation item, section header, seven full-width cards or buttons, two advertisement slots,
 * then end padding. Each item only forwards one caller-supplied callback or State, so the function
 * keeps no state and all click handling happens in the caller. Items are added without keys or
 * content types, so their order in this code is both their on-screen order and their position in
 * the list.
 */
package app.home

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import app.tellania.ui.ProfessionalServicesScreen
import fr.sytabex.appelles.core.model.resources.Advertisement
import fr.sytabex.appelles.core.model.resources.OrganisationAdvertisement

/**
 * The parameter order is mixed: onButtonAdvertisementClick sits between the two State parameters,
 * so a caller passing positional arguments must follow it exactly or the two ad states and the
 * click handler get swapped.
 */
fun LazyListScope.advertisementsLazyListContent(
    onFirstTextClick: (String) -> Unit,
    onSecondTextClick: (String) -> Unit,
    onOrganisationClick: (OrganisationAdvertisement) -> Unit,
    onSectorScreenClick: () -> Unit,
    onHelplinesScreenClick: () -> Unit,
    onWebLinksButtonClick: () -> Unit,
    onQuestionsAndDiscussionClick: () -> Unit,
    onProfessionalServicesCardClick: () -> Unit,
    onAdvicesCardClick: () -> Unit,
    onInAppEmergencyActionCardClick: () -> Unit,
    advertisementItemContent: State<Advertisement?>,
	onButtonAdvertisementClick: (Advertisement) -> Unit,
    secondItemContent: State<Advertisement?>
) {
    // HomeHeader is the first item, at index 0, so scrolling to index 0 brings the header into
    // view.
    item {
        HomeHeader()
    }
    item {
        EditorialItem(
            onFirstTextClick = onFirstTextClick,
            onSecondTextClick = onSecondTextClick
        )
    }
    item {
        OrganisationItem(
            onOrganisationClick = onOrganisationClick
        )
    }
    item {
        HomeSectionHeader()
    }
    // The seven items from here to HomeActionButton each build their own identical modifier with
    // spacing_large horizontal and spacing_xlarge vertical padding, so a spacing change must be
    // made in all seven places. dimensionResource is read inside each item lambda because it needs
    // a composable context.
    item {
        SectorScreen(
            modifier = Modifier.fillMaxWidth().padding(
                horizontal = dimensionResource(id = R.dimen.spacing_large),
                vertical = dimensionResource(id = R.dimen.spacing_xlarge),
            ),
            onClick = onSectorScreenClick
        )
    }
    item {
        HelplinesButton(
            modifier = Modifier.fillMaxWidth().padding(
                horizontal = dimensionResource(id = R.dimen.spacing_large),
                vertical = dimensionResource(id = R.dimen.spacing_xlarge),
            ),
            onClick = onHelplinesScreenClick
        )
    }
    item {
        WebLinksButton(
            modifier = Modifier.fillMaxWidth().padding(
                horizontal = dimensionResource(id = R.dimen.spacing_large),
                vertical = dimensionResource(id = R.dimen.spacing_xlarge),
            ),
            onClick = onWebLinksButtonClick
        )
    }
    item {
        QuestionsAndDiscussionButton(
            modifier = Modifier.fillMaxWidth().padding(
                horizontal = dimensionResource(id = R.dimen.spacing_large),
                vertical = dimensionResource(id = R.dimen.spacing_xlarge),
            ),
            onClick = onQuestionsAndDiscussionClick
        )
    }
    item {
        ProfessionalServicesScreen(
            modifier = Modifier.fillMaxWidth().padding(
                horizontal = dimensionResource(id = R.dimen.spacing_large),
                vertical = dimensionResource(id = R.dimen.spacing_xlarge),
            ),
            onClick = onProfessionalServicesCardClick
        )
    }
    item {
        AdvicesScreen(
            modifier = Modifier.fillMaxWidth().padding(
                horizontal = dimensionResource(id = R.dimen.spacing_large),
                vertical = dimensionResource(id = R.dimen.spacing_xlarge),
            ),
            onClick = onAdvicesCardClick
        )
    }
    item {
        HomeActionButton(
            modifier = Modifier.fillMaxWidth().padding(
                horizontal = dimensionResource(id = R.dimen.spacing_large),
                vertical = dimensionResource(id = R.dimen.spacing_xlarge),
            ),
            onClick = onInAppEmergencyActionCardClick
        )
    }
    // Both advertisement slots receive the State objects themselves, not their values, and share
    // one click callback that is passed the Advertisement, so the handler learns which ad was
    // clicked from that argument.
    item {
        Advertisement1ItemContent(
            advertisementItemContentState = advertisementItemContent,
            onButtonClick = onButtonAdvertisementClick
        )
    }
    item {
        Advertisement2ItemContent(
            secondItemContentState = secondItemContent,
            onButtonClick = onButtonAdvertisementClick
        )
    }
    // Adds spacing after the second advertisement so that it is the last visible content.
    item {
        EndPadding()
    }
}
