/*
 * Composable screen for setting up beacon and wristband pairing inside a scaffold with a back
 * toolbar. It turns two view-model flows into paired and connected flags and passes them to a
 * prompt together with the callers' callbacks. Two prompt callbacks set a remembered target, which
 * opens the matching dialog until its dismiss clears it.
 */
package app.beacon.pairing

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import app.location.ui.BeaconDialog
import app.ui.common.ToolbarFromResource
import app.ui.dialogs.PairedWristbandDialog
import app.wristband.WristbandStatus
import fr.sytabex.appelles.beacon.ui.BeaconViewModel
import fr.sytabex.appelles.wristband.ui.viewmodels.paireddevices.PairedWristbandViewModel
import fr.sytabex.settings.R
import kotlinx.coroutines.flow.map

@Composable
fun PairingScreen(
    modifier: Modifier = Modifier,
    beaconViewModel: BeaconViewModel = hiltViewModel(),
    wristbandViewModel: PairedWristbandViewModel = hiltViewModel(),
    wristband: State<WristbandStatus?>,
    onBack: () -> Unit,
    onGrantPermission: (() -> Unit)? = null,
    onOpenSettings: (() -> Unit)? = null,
    onHelp: (() -> Unit)? = null
) {
    // Null means no dialog is shown; because a single value selects the dialog, at most one opens
    // at a time.
    val pairingTarget = remember { mutableStateOf<PairingTarget?>(null) }

    Scaffold(
        topBar = { ToolbarFromResource(titleRes = R.string.pairing_setup_title, onBack = onBack) },
        modifier = modifier
    ) { innerPadding ->
        val screenModifier = Modifier.padding(innerPadding)
        // A non-null stored address counts as paired, and the initial false shows the beacon as
        // unpaired until the flow first emits.
        val isBeaconPaired = beaconViewModel.beaconStore.getAddressFlow()
            .map { it != null }
            .collectAsState(initial = false)
        val isWristbandConnected = wristbandViewModel.wristbandState
            .map { it != null }
            .collectAsState(initial = false)

        // Arguments are positional, so their order must match the prompt's parameters: the first
        // local lambda targets the beacon and the last targets the wristband.
        BatteryOptimizationPrompt(
            screenModifier,
            isBeaconPaired,
            30,
            isWristbandConnected,
            wristband,
            onGrantPermission,
            { pairingTarget.value = PairingTarget.BEACON },
            onOpenSettings,
            onHelp,
            { pairingTarget.value = PairingTarget.WRISTBAND }
        )

        when (pairingTarget.value) {
            PairingTarget.BEACON -> {
                BeaconDialog(
                    onDismiss = { pairingTarget.value = null }
                )
            }
            PairingTarget.WRISTBAND -> {
                app.ui.dialogs.PairedWristbandDialog(
                    onDismiss = { pairingTarget.value = null }
                )
            }
            null -> {}
        }
    }
}
