/*
 * Shows the home button into professional services only while the view model holds at least one
 * service. ProfessionalServicesScreen collects the view model's list and hands it to ServiceList,
 * which decides whether anything is drawn.
 */
package app.tellania.ui

import app.ui.common.TextButton
import fr.sytabex.appelles.core.model.resources.TellaNia
import fr.sytabex.professionalservices.viewmodels.ProfessionalServicesViewModel
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

@Composable
fun ProfessionalServicesScreen(
    modifier: Modifier = Modifier,
    model: ProfessionalServicesViewModel = hiltViewModel(),
    onClick: () -> Unit
) {
    // Collection pauses while the lifecycle is below STARTED, so the button reflects the latest
    // list when the screen returns.
    val resources by model.professionalServicesState.collectAsStateWithLifecycle()
    ServiceList(modifier, resources, onClick)
}

@Composable
fun ServiceList(modifier: Modifier = Modifier, resources: List<TellaNia>, onClick: () -> Unit) =
    if (resources.isNotEmpty()) {
        val label = stringResource(R.string.professional_services_title)
        // Tinting with SrcIn recolours only the icon's opaque pixels, keeping its shape in the
        // onPrimary colour.
        val tint = MaterialTheme.colorScheme.onPrimary
        TextButton(
            modifier.semantics(properties = ServiceButtonSemantics).testTag("homeButtonProfessionalServices"),
            R.drawable.ic_home_professional_services,
            label,
            onClick,
            colorFilter = ColorFilter.tint(tint, BlendMode.SrcIn)
        )
    } else { }
