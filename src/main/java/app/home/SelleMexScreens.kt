/*
 * Shows organisation advertisements. AdvertisementsScreen collects the view model's flow into
 * State, and AdvertisementsContent reads the current list. AdvertisementsList then draws nothing
 * when the list is empty, one wide card for a single entry, or a scrolling row of 300 dp cards
 * ordered by sort value. Each card's click hands its own advertisement to the caller.
 */
package app.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import fr.sytabex.appelles.core.model.resources.OrganisationAdvertisement
import fr.sytabex.home.ui.SelleMexViewModel

@Composable
fun AdvertisementsContent(
    modifier: Modifier = Modifier,
    selleMex: State<List<OrganisationAdvertisement>>,
    onOrganisationAdvertisementClick: (OrganisationAdvertisement) -> Unit
) {
    // Reading value here ties recomposition to the collected State, so a new list redraws the
    // strip.
    AdvertisementsList(modifier, selleMex.value, onOrganisationAdvertisementClick)
}

@Composable
fun AdvertisementsScreen(
    modifier: Modifier = Modifier,
    model: SelleMexViewModel = viewModel(),
    onOrganisationAdvertisementClick: (OrganisationAdvertisement) -> Unit
) {
    AdvertisementsContent(
        modifier,
        model.advertisements.collectAsState(),
        onOrganisationAdvertisementClick
    )
}

@Composable
fun AdvertisementsList(
    modifier: Modifier = Modifier,
    selleMex: List<OrganisationAdvertisement>,
    onOrganisationAdvertisementClick: (OrganisationAdvertisement) -> Unit
) {
    // An empty list emits no Box at all, so the modifier's size and padding take no space.
    if (selleMex.isNotEmpty()) {
        Box(modifier, Alignment.TopStart) {
            if (selleMex.size == 1) {
                // Si une seule annonce n'est présente, proposer un affichage distinct
                val advertisement = selleMex.first()
                // One card gets a fixed 250 dp height and fills the width left after horizontal
                // padding.
                AdvertisementCard.showAdvertisementCard(
                    modifier = Modifier
                        .padding(horizontal = dimensionResource(id = R.dimen.padding_normal))
                        .fillMaxWidth()
                        .height(250.dp)
                        .padding(horizontal = dimensionResource(id = R.dimen.padding_normal)),
                    advertisement = advertisement,
                    onClick = {onOrganisationAdvertisementClick(advertisement)}
                )
            } else {
                // The same dimension serves as the row's start and end inset and as the gap
                // between cards, so three cards get two gaps.
                val paddingSize = dimensionResource(id = R.dimen.padding_normal)

                LazyRow(
                    Modifier,
                    contentPadding = PaddingValues(
                        start = paddingSize,
                        top = 0.dp,
                        end = paddingSize,
                        bottom = 0.dp
                    ),
                    horizontalArrangement = Arrangement.spacedBy(paddingSize)
                ) {
                    // The caller's order is left untouched because a sorted copy is built, and
                    // sortedWith is stable, so advertisements with equal sort values keep their
                    // input order.
                    val sorted = selleMex.sortedWith { a, b -> compareValues(a.sort, b.sort) }
                    // With key = null, items are identified by index, so scroll state follows
                    // positions rather than particular advertisements.
                    items(sorted.size, key = null) { idx ->
                        val advertisement = sorted[idx]
                        AdvertisementCard.showAdvertisementCard(
                            Modifier.width(300.dp),
                            advertisement,
                            {onOrganisationAdvertisementClick(advertisement)}
                        )
                    }
                }
            }
        }
    }
}
