/*
 * Builds the service details screen. TellaNiaRoute collects viewModel.tellaNia into Compose State
 * while the lifecycle is at least started, then passes it to TellaNiaContent. TellaNiaContent lays
 * out a scaffold with the title and back button in the top bar and the resource list as its body.
 * The title and the list read the same State, so both recompose when a new service arrives. Back
 * presses and resource clicks go to the caller unchanged.
 */
package app.tellania.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import fr.sytabex.appelles.core.model.resources.TellaNia
import fr.sytabex.appelles.core.model.resources.TellaNiaResource
import professionalservicedetails.BeaconFactory

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TellaNiaContent(
    modifier: Modifier = Modifier,
    tellaNia: State<TellaNia?>,
    onBackNavigationClick: () -> Unit,
    onResourceClick: (TellaNiaResource) -> Unit,
) {
    // innerPadding is added to the caller's modifier so the list starts below the top bar.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { TitleContent(tellaNia) },
                navigationIcon = { BackButtonContent(onBackNavigationClick) },
            )
        },
    ) { innerPadding ->
        ResourceList(
            modifier.padding(innerPadding),
            tellaNia,
            onResourceClick,
        )
    }
}

@Composable
fun TellaNiaRoute(
    modifier: Modifier = Modifier,
    viewModel: BeaconFactory,
    onBackNavigationClick: () -> Unit,
    onResourceClick: (TellaNiaResource) -> Unit,
) {
    TellaNiaContent(
        modifier,
        viewModel.tellaNia.collectAsStateWithLifecycle(),
        onBackNavigationClick,
        onResourceClick,
    )
}

@Composable
fun ResourceList(
    modifier: Modifier = Modifier,
    tellaNia: State<TellaNia?>,
    onResourceClick: (TellaNiaResource) -> Unit,
) {
    // While tellaNia is null the body stays empty, and only the top bar with a blank title shows.
    tellaNia.value?.let { service ->
        val resources = service.resources
        LazyColumn(modifier = modifier.fillMaxSize()) {
            item { HeaderItem(service) }
            item { SubtitleItem(service) }
            // The header and subtitle take the first two slots, so resource i sits at lazy
            // position i + 2, and every resource row shares the same null content type.
            items(
                count = resources.size,
                contentType = ResourceItemLookup(resources, NoKeyProvider.INSTANCE),
            ) { index -> ResourceItemContent(resources, onResourceClick, index) }
        }
    }
}
