/*
 * Hosts the wristband pairing screen in Compose. The injected status receiver is added as a
 * lifecycle observer before content is set. It is then asked to broadcast its status, and its
 * status flow is collected into Compose state that the pairing screen reads. The screen's
 * callbacks finish the activity, open bonding or permission screens through the navigator, or
 * request another broadcast, and each resume logs a screen view.
 */
package fr.sytabex.settings.ui.accessories

import android.os.Bundle
import analytics.AnalyticsEvents as AnalyticsService
import androidx.activity.compose.setContent
import androidx.compose.runtime.collectAsState
import app.sync.ui.BaseActivity
import app.navigation.ScreensNavigator
import app.beacon.pairing.PairingScreen
import colorscheme.DynamicMaterialTheme
import app.navigation2.Destination
import app.wristband.WristbandStatusReceiver
import javax.inject.Inject

class AccessoriesActivity : BaseActivity() {
    @Inject
    lateinit var screensNavigator: ScreensNavigator

    @Inject
    lateinit var analyticsService: AnalyticsService

    @Inject
    lateinit var wristbandStatusBroadcastReceiver: WristbandStatusReceiver

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        lifecycle.addObserver(wristbandStatusBroadcastReceiver)

        setContent {
            DynamicMaterialTheme {
                wristbandStatusBroadcastReceiver.broadcastStatus()
                // Starting from null means the pairing screen gets a null status until the
                // receiver's flow emits its first value.
                val wristbandStatus = wristbandStatusBroadcastReceiver.wristbandStatus.collectAsState(
                    initial = null
                )
                PairingScreen(
                    wristband = wristbandStatus,
                    onBack = { finish() },
                    onOpenSettings = { screensNavigator.openWristbandBonding() },
                    onGrantPermission = { screensNavigator.openGalvoRa() },
                    onHelp = { wristbandStatusBroadcastReceiver.broadcastStatus() },
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        analyticsService.trackScreenView(
            "AccessoriesActivity", Destination.ACCESSORIES
        )
    }
}
