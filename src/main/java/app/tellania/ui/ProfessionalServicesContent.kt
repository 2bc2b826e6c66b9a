/*
 * Builds the professional services screen. ProfessionalServicesScreen collects the view model's
 * services and selected-sector streams as Compose State and hands them to
 * ProfessionalServicesContent. That composable wraps ProfessionalServicesList in a scaffold whose
 * top bar has a back button. The list passes the State objects themselves, not their values, into
 * a remembered ServiceListBuilder that becomes the LazyColumn's content, so reading the values is
 * left to that builder. The click callbacks go through each layer unchanged.
 */
package app.tellania.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.hilt.navigation.compose.hiltViewModel
import app.R
import androidx.compose.runtime.collectAsState
import fr.sytabex.appelles.core.model.resources.TellaNia
import fr.sytabex.appelles.core.model.resources.Sector
import fr.sytabex.professionalservices.viewmodels.ProfessionalServicesViewModel

@Composable
internal fun ProfessionalServicesList(
    modifier: Modifier = Modifier,
    professionalServices: State<List<TellaNia?>?>,
    sector: State<Sector?>,
    onChangeSectorClick: () -> Unit,
    onTellaNiaClick: (TellaNia) -> Unit
) {
    val listModifier: Modifier = modifier.fillMaxSize()
    // The builder is remembered with the State objects and both callbacks as keys. State instances
    // stay the same while their values change, so it is rebuilt only when a caller passes new
    // States or new lambdas. A caller that creates a fresh lambda on every recomposition would
    // rebuild it each time.
    val builder: ServiceListBuilder = remember(
        professionalServices,
        sector,
        onChangeSectorClick,
        onTellaNiaClick
    ) {
        ServiceListBuilder(
            professionalServices,
            sector,
            onChangeSectorClick,
            onTellaNiaClick
        )
    }
    LazyColumn(modifier = listModifier, content = builder)
}

@Composable
fun ProfessionalServicesScreen(
    modifier: Modifier = Modifier,
    model: ProfessionalServicesViewModel = hiltViewModel(),
    onBackNavigationClick: () -> Unit,
    onChangeSectorClick: () -> Unit,
    onTellaNiaClick: (TellaNia) -> Unit
) {
    // The collected State objects are forwarded without reading their values here.
    val professionalServices: State<List<TellaNia?>?> =
        model.professionalServicesState.collectAsState()
    val selectedSector: State<Sector?> = model.selectedSectorState.collectAsState()
    ProfessionalServicesContent(
        modifier = modifier,
        professionalServices = professionalServices,
        sector = selectedSector,
        onBackNavigationClick = onBackNavigationClick,
        onChangeSectorClick = onChangeSectorClick,
        onTellaNiaClick = onTellaNiaClick
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProfessionalServicesContent(
    modifier: Modifier = Modifier,
    professionalServices: State<List<TellaNia?>?>,
    sector: State<Sector?>,
    onBackNavigationClick: () -> Unit,
    onChangeSectorClick: () -> Unit,
    onTellaNiaClick: (TellaNia) -> Unit
) {
    val topAppBar: @Composable () -> Unit = {
        TopAppBar(
            title = {
                Text(
                    stringResource(R.string.professional_services_page_title),
                    modifier = Modifier.semantics(properties = SemanticsLambda)
                )
            },
            navigationIcon = {
                IconButton(onClick = onBackNavigationClick) {
                    Icon(
                        painter = painterResource(R.drawable.baseline_arrow_back_ios_24),
                        contentDescription = stringResource(R.string.navigation_action_back)
                    )
                }
            }
        )
    }
    // The scaffold padding is added on top of the caller's modifier so the list starts below the
    // top bar.
    Scaffold(
        topBar = topAppBar,
        content = { scaffoldPadding ->
            // The caller's modifier goes to the list, not to the scaffold
            ProfessionalServicesList(
                modifier = modifier.padding(scaffoldPadding),
                professionalServices = professionalServices,
                sector = sector,
                onChangeSectorClick = onChangeSectorClick,
                onTellaNiaClick = onTellaNiaClick
            )
        }
    )
}
