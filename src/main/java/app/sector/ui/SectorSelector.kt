/*
 * Builds a sector selection screen in three layers. The route turns the view model's flows into
 * Compose state. SectorSelector is stateless and unwraps that state. The scaffold lays out a
 * heading, the current sector and the country list. A tapped sector id is passed back up to the
 * route, which runs selectSector in the view model's scope, calls onNext on success and keeps any
 * error so an ErrorDialog shows until it is dismissed.
 */
package app.sector.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.viewModelScope
import fr.sytabex.appelles.core.model.resources.Country
import fr.sytabex.appelles.core.model.resources.Sector
import app.ui.common.ToolbarFromResource
import fr.sytabex.sectors.ui.SectorSelectorViewModel
import kotlinx.coroutines.launch

@Composable
fun SectorSelector(
    modifier: Modifier = Modifier,
    onBack: (() -> Unit)? = null,
    countries: State<List<Country>>,
    selectedSector: State<Sector?>,
    onSectorSelected: (Int) -> Unit,
) {
    // Reading both State values here makes this composable recompose when either changes, and the
    // scaffold below only sees plain values.
    SectorSelectorScaffold(
        modifier = modifier,
        onBack = onBack,
        countries = countries.value,
        selectedSector = selectedSector.value,
        onSectorSelected = onSectorSelected
    )
}

@Composable
fun SectorSelectorRoute(
    modifier: Modifier = Modifier,
    model: SectorSelectorViewModel = hiltViewModel(),
    onBack: (() -> Unit)? = null,
    onNext: () -> Unit
) {
    // remember keeps the error across recompositions, and a null value means no dialog is shown.
    val errorState = remember { mutableStateOf<Throwable?>(null) }
    SectorSelector(
        countries = model.sectors.collectAsState(),
        selectedSector = model.selectedSector.collectAsState(),
        modifier = modifier,
        onBack = onBack,
        onSectorSelected = { id ->
            model.viewModelScope.launch {
                // This runs in viewModelScope, so the selection outlives this screen's
                // composition, and each tap launches its own separate call.
                selectSector(
                    model = model,
                    sectorId = id,
                    onError = { errorState.value = it },
                    onSuccess = onNext
                )
            }
        }
    )
    // The dismiss callback sets the error back to null, which removes the dialog on the next
    // recomposition.
    errorState.value?.let { err ->
        ErrorDialog(error = err, onDismissRequest = { errorState.value = null })
    }
}

@Composable
fun SectorSelectorScaffold(
    modifier: Modifier = Modifier,
    onBack: (() -> Unit)? = null,
    countries: List<Country>,
    selectedSector: Sector?,
    onSectorSelected: (Int) -> Unit,
) {
    Scaffold(
        topBar = {
            onBack?.let {
                ToolbarFromResource(
                    titleRes = R.string.screen_home_title,
                    onBack = it
                )
            }
        },
    ) { paddingValues ->
        Surface(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues),
        ) {
            // The caller's modifier is applied to this inner Column rather than the Scaffold,
            // while the Surface takes the scaffold padding so the content sits below the top bar.
            Column(
                modifier = modifier
                    .fillMaxSize()
                    .padding(start = 16.dp, top = 16.dp, end = 16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = stringResource(id = R.string.app_sectors_description),
                    modifier = Modifier
                        .semantics {
                            // This marks the text as a heading for accessibility services, and the
                            // "title" tag lets tests locate it.
                            heading()
                        }
                        .testTag("title"),
                    style = MaterialTheme.typography.titleLarge
                )

                // With no selected sector, this title is skipped and CountryList receives a null
                // selectedId.
                selectedSector?.let {
                    SectorTitle(
                        modifier = Modifier.fillMaxWidth(),
                        sector = it
                    )
                }

                CountryList(
                    modifier = Modifier.fillMaxWidth(),
                    countries = countries,
                    selectedId = selectedSector?.id,
                    onSectorSelected = onSectorSelected
                )
            }
        }
    }
}
