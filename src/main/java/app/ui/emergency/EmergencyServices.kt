/*
 * Renders an emergency section from two nullable numbers. EmergencyServices reads two flows from a
 * Hilt-provided view model and collects them as Compose State. EmergencyNumbers unwraps the
 * current values and passes them to EmergencyServicesContent, which stacks a centered bold title
 * above EmergencyButtons. EmergencyButtons shows one tinted call button per non-null number. Click
 * callbacks pass down unchanged and receive the number shown on the tapped button, and every
 * element carries a test tag exposed as a resource id.
 */
package app.ui.emergency

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.hilt.navigation.compose.hiltViewModel
import app.ui.common.TextButton
import fr.sytabex.home.R
import fr.sytabex.home.ui.emergencyServices.EmergencyServicesViewModel
import kotlinx.coroutines.flow.asStateFlow

@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun EmergencyButtons(
    modifier: Modifier = Modifier,
    emergencyNumber: String?,
    emergencyNumberDeaf: String?,
    onEmergencyNumberClick: (String) -> Unit,
    onEmergencyDeafNumberClick: (String) -> Unit,
) {
    // Shared by the button colors and the icon tint, so the text and icon always match.
    val contentColor = Color.White
    val colors = ButtonDefaults.buttonColors(
        containerColor = colorResource(R.color.emergency_button),
        contentColor = contentColor,
    )
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.padding_small)),
        verticalAlignment = Alignment.Top
    ) {
        // A null number hides its button. If both are null the row has no children but still fills
        // the width.
        if (emergencyNumber != null) {
            // The click lambda captures the smart-cast number, so the callback gets exactly the
            // shown text: a value X yields onEmergencyNumberClick(X).
            TextButton(
                modifier = Modifier.focusable().semantics { testTagsAsResourceId = true }.testTag("emergencyCallButton"),
                iconRes = R.drawable.call_icon,
                text = emergencyNumber,
                onClick = {
                    onEmergencyNumberClick(emergencyNumber)
                },
                colors = colors,
                contentDescription = stringResource(R.string.emergency_number_cd),
                colorFilter = ColorFilter.tint(contentColor)
            )
        }
        // Follows the same pattern with its own icon, tag and content description. The row's
        // spacedBy sets the gap between the two buttons.
        if (emergencyNumberDeaf != null) {
            TextButton(
                modifier = Modifier.focusable().semantics { testTagsAsResourceId = true }.testTag("emergencyDeafButton"),
                iconRes = R.drawable.call_deaf_icon,
                text = emergencyNumberDeaf,
                onClick = {
                    onEmergencyDeafNumberClick(emergencyNumberDeaf)
                },
                colors = colors,
                contentDescription = stringResource(R.string.emergency_number_deaf_cd),
                colorFilter = ColorFilter.tint(contentColor)
            )
        }
    }
}

/**
 * Reading .value here, during composition, makes this composable recompose whenever either State
 * changes.
 */
@Composable
fun EmergencyNumbers(
    modifier: Modifier = Modifier,
    emergencyNumber: State<String?>,
    emergencyNumberDeaf: State<String?>,
    onEmergencyNumberClick: (String) -> Unit,
    onEmergencyDeafNumberClick: (String) -> Unit,
) {
    EmergencyServicesContent(
        modifier,
        emergencyNumber.value,
        emergencyNumberDeaf.value,
        onEmergencyNumberClick,
        onEmergencyDeafNumberClick,
    )
}

@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun EmergencyServicesContent(
    modifier: Modifier = Modifier,
    emergencyNumber: String?,
    emergencyNumberDeaf: String?,
    onEmergencyNumberClick: (String) -> Unit,
    onEmergencyDeafNumberClick: (String) -> Unit,
) {
    // The title and the button row are separated by the same small padding used between the
    // buttons.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.padding_small)),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            modifier = Modifier.fillMaxWidth().semantics { testTagsAsResourceId = true }.testTag("emergencyTitle"),
            text = stringResource(R.string.emergency_menu),
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold)
        )
        // The caller's modifier applies to the Column, while the button row always gets a fresh
        // fillMaxWidth modifier.
        EmergencyButtons(
            emergencyNumber = emergencyNumber,
            emergencyNumberDeaf = emergencyNumberDeaf,
            onEmergencyNumberClick = onEmergencyNumberClick,
            onEmergencyDeafNumberClick = onEmergencyDeafNumberClick,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/**
 * The view model defaults to hiltViewModel(), taken from the nearest ViewModelStoreOwner, and can
 * be passed in directly instead.
 */
@Composable
fun EmergencyServices(
    modifier: Modifier = Modifier,
    model: EmergencyServicesViewModel = hiltViewModel(),
    onEmergencyNumberClick: (String) -> Unit,
    onEmergencyDeafNumberClick: (String) -> Unit,
) {
    // sectorName drives the first button and sectorDescription the deaf button. collectAsState
    // starts from each StateFlow's current value, so the first frame already shows any numbers
    // that are set.
    EmergencyNumbers(
        modifier,
        model.sectorName.asStateFlow().collectAsState(),
        model.sectorDescription.asStateFlow().collectAsState(),
        onEmergencyNumberClick,
        onEmergencyDeafNumberClick
    )
}
