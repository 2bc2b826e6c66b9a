/*
 * Renders the wristband pairing screen and, when a wristband or beacon is linked and the app is
 * not exempt from battery optimization, offers a dialog that opens a settings screen.
 * BatteryOptimizationPrompt asks the package manager for a startable settings activity, then
 * always draws WristbandContent, which stacks a progress overlay, the wristband dialog and the
 * beacon card. A remembered flag hides the dialog after confirm or dismiss, while the activity
 * check reruns on every recomposition.
 */
package app.beacon.pairing

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.PowerManager
import android.provider.Settings
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import app.location.ui.BeaconCard
import app.ui.batteryoptimization.IgnoreBatteryOptimizationDialog
import app.ui.common.ProgressOverlay
import app.ui.dialogs.WristbandDialog
import app.wristband.WristbandStatus

/**
 * Pure layout that forwards its callbacks; the dialog receives the State objects themselves and
 * reads them on its own.
 */
@Composable
fun WristbandContent(modifier: Modifier = Modifier,
    isBeaconAssociated: State<Boolean>,
    count: Int,
    hasWristband: State<Boolean>,
    wristband: State<WristbandStatus?>,
    onBeaconClick: (() -> Unit)? = null,
    onDetailsClick: (() -> Unit)? = null,
    onPermissionClick: (() -> Unit)? = null,
    onDismissClick: (() -> Unit)? = null,
    onSkipClick: (() -> Unit)? = null,
) {

    Surface(modifier = modifier.fillMaxSize()) {
        Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.content_spacing)), horizontalAlignment = Alignment.Start) {
            ProgressOverlay(modifier = Modifier.padding(bottom = 16.dp))
            WristbandDialog(count,hasWristband,wristband,onPermissionClick,onDismissClick, onSkipClick)
            BeaconCard(isBeaconAssociated.value, onDetailsClick, onBeaconClick)

        }
    }
}

/**
 * Stateless check plus an optional dialog; it recomposes when the passed states change.
 */
@Composable
fun BatteryOptimizationPrompt(
    modifier: Modifier = Modifier,
    isBeaconAssociated: State<Boolean>,
    count: Int,
    hasWristband: State<Boolean>,
    wristband: State<WristbandStatus?>,
    onBeaconClick: (() -> Unit)? = null,
    onDetailsClick: (() -> Unit)? = null,
   onPermissionClick: (() -> Unit)? = null,
    onDismissClick: (() -> Unit)? = null,
    onSkipClick: (() -> Unit)? = null,
) {
    // Survives recomposition; true means the user already confirmed or dismissed.
    var showDialog =remember { mutableStateOf(false) }
    var applicable = false
    val context = LocalContext.current
    // With neither a wristband nor a beacon, applicable stays false and no dialog appears.
    if (hasWristband.value || isBeaconAssociated.value) {
        // A missing service yields null through the safe cast and is treated as not exempt, so the
        // prompt can still appear.
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as? PowerManager?
        if (powerManager == null
            || !powerManager.isIgnoringBatteryOptimizations(context.packageName)
        ) {
            val intent  = Intent().apply {
                action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
                data = Uri.parse("package:" + context.packageName)
            }
            // The standard request comes first, so it wins over POWERSAVE_INTENTS whenever it
            // resolves.
            val intents = mutableListOf(intent).apply {
                addAll(Intents.POWERSAVE_INTENTS)
            }
            for (i in intents) {
                // Only an exported activity can be started from this app, and an unresolved intent
                // counts as false.
                applicable =
                    i.resolveActivityInfo(context.packageManager, PackageManager.MATCH_DEFAULT_ONLY)
                        ?.exported ?: false
                if (applicable) {
                    break
                }
            }
        }
    }
    // The content is drawn whether or not the dialog shows.
    WristbandContent(modifier,isBeaconAssociated,count,hasWristband,wristband,onDetailsClick,onBeaconClick,onPermissionClick,onDismissClick,onSkipClick)
    // The state turns true once the dialog was confirmed or dismissed, so it is shown only once.
    if (applicable && !showDialog.value ){
        // Opens the MIUI hidden apps settings when the autostart manager exists,
        // else the first available battery optimization screen.
        fun onConfirm() {
            val intent = Intent().setComponent(
                ComponentName(
                    "com.miui.securitycenter",
                    "com.miui.permcenter.autostart.AutoStartManagementActivity"
                )
            )
            // Only the presence of the autostart activity is checked here; the activity that is
            // then launched is a different one.
            val info = intent.resolveActivityInfo(
                context.packageManager,
                PackageManager.MATCH_DEFAULT_ONLY
            )
            if (info != null && info.exported)
                context.startActivity(
                    Intent().setComponent(
                        ComponentName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity")
                    )
                        .putExtra("package_name", context.packageName)
                        .putExtra("package_label", context.getString(R.string.app_name))
                )
            else {
                // The same ordered list as the check above, so the first exported match is the
                // screen that made the dialog applicable.
                val intents = mutableListOf(Intent().apply {
                    action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
                    data = Uri.parse("package:" + context.packageName)
                }).apply {
                    addAll(Intents.POWERSAVE_INTENTS)
                }
                // If nothing resolves now, no screen opens but the dialog is still hidden.
                for (i in intents) {
                    if (i.resolveActivityInfo(context.packageManager, PackageManager.MATCH_DEFAULT_ONLY)?.exported == true) {
                        context.startActivity(i)
                        break
                    }
                }
            }
            // Set after either path, so confirming hides the dialog just as dismissing does.
            showDialog.value = true
        }
        // remember keeps the dismiss lambda the same instance across recompositions.
        IgnoreBatteryOptimizationDialog(onIgnoreBatteryOptimizationsRequest = ::onConfirm, onDismiss = remember { { showDialog.value = true } })
    }
}
