/*
 * Renders a scrolling list of country cards in which at most one card is open at a time.
 * CountryList keeps the open country's id in remembered state and gives each card an isExpanded
 * flag and a toggle callback. CountryCard stacks a clickable header above a sector list whose
 * visibility follows that flag. The selected sector id comes from the caller and is only passed
 * down, and sector taps go straight back up through onSectorSelected, so opening a card and
 * selecting a sector are independent.
 */
package app.sector.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.unit.dp
import fr.sytabex.appelles.core.model.resources.Country

@Composable
fun CountryList(
    modifier: Modifier = Modifier,
    countries: List<Country>,
    selectedId: Int? = null,
    onSectorSelected: (Int) -> Unit
) {
    // A single nullable id means null leaves every card closed and opening one card closes any
    // other; remember keeps it across recompositions but not across configuration changes.
    var expandedId: Int? by remember { mutableStateOf<Int?>(null) }

    LazyColumn(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        items(countries) { country ->
            // Expand / collapse callback
            fun expandOrShrink() {
                // Toggles against the current value: with expandedId = 3, tapping country 3 gives
                // null and closes it, while tapping country 5 gives 5, which closes 3.
                expandedId = country.id.let { 
                    if (it == expandedId) null else it
                }
            }
            
            CountryCard(
                modifier = Modifier.wrapContentHeight().fillMaxWidth(),
                country = country,
                isExpanded = country.id == expandedId,
                selectedId = selectedId,
                onExpandOrShrink = ::expandOrShrink,
                onSectorSelected = onSectorSelected,
            )
        }
    }
}

/**
 * A card for a country which holds a header with an expander icon, and an expandable sector list
 */
@Composable
fun CountryCard(
    modifier: Modifier = Modifier,
    country: Country,
    isExpanded: Boolean,
    selectedId: Int?,
    onExpandOrShrink: () -> Unit,
    onSectorSelected: (Int) -> Unit
) {
    Card(
        modifier = modifier
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            CountryHeader(
                modifier = Modifier.fillMaxWidth(),
                country = country,
                isExpanded = isExpanded,
                onClick = onExpandOrShrink
            )

            // The list is composed whatever the value of isExpanded; the visible flag alone
            // decides whether it shows.
            AnimatedSectorList(
                modifier = Modifier.fillMaxWidth(),
                summaries = country.sectors,
                visible = isExpanded,
                selectedId = selectedId,
                onSectorSelected = onSectorSelected
            )
        }
    }
}

@Composable
fun CountryHeader(
    modifier: Modifier = Modifier,
    country: Country,
    isExpanded: Boolean,
    onClick: () -> Unit
) {
    // The emoji, when present, is shown before the country name
    val name = country.emoji?.takeIf { it.isNotEmpty() }?.let { emoji -> "$emoji ${country.name}" } ?: country.name
    // The collapse string is chosen while expanded and the expand string otherwise, and the icon
    // below has a null contentDescription, so this semantic state is the only expansion cue for
    // accessibility services.
    val stateDescription = stringResource(if (isExpanded) R.string.collapse else R.string.expand)

    Row(
        modifier = modifier.semantics { this.stateDescription = stateDescription }.clickable { onClick() },
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            modifier = Modifier.padding(8.dp),
            text = name
        )
        Icon(
            modifier = Modifier
                .padding(start = 12.dp)
                .align(Alignment.CenterVertically),
            imageVector = if (isExpanded)
                Icons.Filled.ArrowUpward
            else
                Icons.Filled.ArrowDownward,
            contentDescription = null
        )
    }
}
