/*
 * Shows the current sector's name as a centred, clickable heading: SectorScreen collects the view
 * model's sector flow into State, SectorContent unwraps it, and SectorLabel formats and tags the
 * text.
 */
package app.home

import androidx.compose.foundation.clickable
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.lifecycle.viewmodel.compose.viewModel
import fr.sytabex.appelles.core.model.resources.Sector
import fr.sytabex.sectors.ui.SectorViewModel

@Composable
fun SectorContent(modifier: Modifier = Modifier, sector: State<Sector?>, onClick: () -> Unit) {
    // A null sector draws nothing, so nothing is clickable until a value arrives.
    sector.value?.let {
        SectorLabel(modifier, it, onClick)
    }
}

@Composable
fun SectorLabel(modifier: Modifier = Modifier, sector: Sector, onClick: () -> Unit) {
    val name = sector.countryEmoji.let { countryEmoji ->
        when {
            // Example: emoji "E" with name "Lyon" gives "E Lyon"; a null or empty emoji gives just
            // "Lyon".
            countryEmoji.isNullOrEmpty() -> sector.name
            else -> "$countryEmoji ${sector.name}"
        }
    }

    Text(
        name,
        modifier = modifier
            .clickable(onClick = onClick)
            .semantics(properties = SectorLabelSemantics)
            .testTag("homeSectorLabel"),
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.h5
    )
}

@Composable
fun SectorScreen(
    modifier: Modifier = Modifier,
    model: SectorViewModel = viewModel(),
    onClick: () -> Unit
) {
    SectorContent(modifier, model.sectorState.collectAsState(), onClick)
}
