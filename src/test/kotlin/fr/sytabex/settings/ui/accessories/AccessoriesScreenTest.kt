package fr.sytabex.settings.ui.accessories

import analytics.AnalyticsEvents
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.Configuration
import androidx.work.WorkManager
import app.beacon2.BeaconServiceCheckerScheduler
import app.navigation.ScreensNavigator
import app.security.EncryptedPreferencesFactory
import app.testing.FakeAndroidKeyStore
import app.testing.ActivityGraphApplication
import app.testing.recorder
import app.wristband.WristbandStatusReceiver
import app.wristband2.SharedPrefsWristbandStore
import beacon.SharedPrefsBeaconAddressStore
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import fr.sytabex.app_elles.ui.idle
import fr.sytabex.appelles.beacon.ui.BeaconViewModel
import fr.sytabex.appelles.wristband.data.StoredWristband
import fr.sytabex.appelles.wristband.ui.viewmodels.paireddevices.PairedWristbandViewModel
import fr.sytabex.settings.ui.accessories.components.dialogs.IgnoreBatteryOptimizationForAccessoryDialogViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The accessories screen (settings): the wristband and beacon cards, their dialogs, the battery prompt. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ActivityGraphApplication::class)
class AccessoriesScreenTest {
    private val application = RuntimeEnvironment.getApplication() as ActivityGraphApplication
    private val analytics = mutableListOf<String>()
    private val navigation = mutableListOf<String>()
    private val wristbands = SharedPrefsWristbandStore(
        application.getSharedPreferences("wristband", 0), Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
    )
    private val beacons = SharedPrefsBeaconAddressStore(FakeAndroidKeyStore.install().let { EncryptedPreferencesFactory(application, "beacon").create() })
    private val workManager: WorkManager = runCatching { WorkManager.getInstance(application) }.getOrElse {
        WorkManager.initialize(application, Configuration.Builder().build())
        WorkManager.getInstance(application)
    }

    private fun open(): AccessoriesActivity {
        val events = recorder<AnalyticsEvents>(analytics)
        application.inject = { activity ->
            activity as AccessoriesActivity
            activity.analyticsService = events
            activity.screensNavigator = recorder<ScreensNavigator>(navigation)
            activity.wristbandStatusBroadcastReceiver = WristbandStatusReceiver(activity)
        }
        application.viewModels = mapOf(
            BeaconViewModel::class.java to { BeaconViewModel(events, BeaconServiceCheckerScheduler(beacons, workManager), beacons) },
            PairedWristbandViewModel::class.java to { PairedWristbandViewModel(events, wristbands) },
            IgnoreBatteryOptimizationForAccessoryDialogViewModel::class.java to { IgnoreBatteryOptimizationForAccessoryDialogViewModel(events) },
        )
        return Robolectric.buildActivity(AccessoriesActivity::class.java).setup().get().also { idle() }
    }

    private fun nodes(root: View): List<SemanticsNode> {
        fun composeRoot(view: View): ViewRootForTest? = when (view) {
            is ViewRootForTest -> view
            is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { composeRoot(view.getChildAt(it)) }
            else -> null
        }
        fun walk(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::walk)
        return walk(composeRoot(root)!!.semanticsOwner.unmergedRootSemanticsNode)
    }

    private fun texts(root: View) = nodes(root).flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

    private fun click(root: View, text: String) {
        nodes(root).first { node ->
            node.config.getOrNull(SemanticsActions.OnClick) != null &&
                (listOf(node) + node.children).any { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
        }.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    private val Activity.screen: View get() = window.decorView
    private val dialog: View get() = ShadowDialog.getLatestDialog().window!!.decorView

    @Test
    fun aPairedWristbandShowsItsStatusAndForgettingItUnpairsIt() {
        wristbands.saveWristband(StoredWristband("AA:BB:CC:DD:EE:10", "App-Elles"))
        val activity = open()

        // What the wristband service broadcasts: connected, battery at 20 %.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(
            Intent("fr.sytabex.app_elles.BROADCAST_WRISTBAND_STATUS")
                .putExtra("fr.sytabex.app_elles.EXTRA_CONNECTION_STATE", 1)
                .putExtra("fr.sytabex.app_elles.EXTRA_BATTERY_LEVEL", 20)
        )
        idle()
        assertTrue(texts(activity.screen).containsAll(listOf("Connected", "Battery low: 20 %")))

        click(activity.screen, "Forget")
        assertTrue(texts(dialog).contains("A wristband is already paired with this phone."))
        click(dialog, "OK")

        assertNull(wristbands.getWristband())
        assertTrue(analytics.contains("trackBraceletUnpaired()"))
        click(activity.screen, "Pair a wristband")
        assertEquals("openWristbandBonding()", navigation.last())
    }

    @Test
    fun withAPairedWristbandTheBatteryPromptOpensTheSystemRequest() {
        val request = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:${application.packageName}"))
        shadowOf(application.packageManager).addResolveInfoForIntent(request, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.android.settings"; name = "RequestIgnoreBatteryOptimizations"; exported = true }
        })
        wristbands.saveWristband(StoredWristband("AA:BB:CC:DD:EE:10", "App-Elles"))
        val activity = open()

        assertTrue(texts(dialog).contains("Battery optimisation"))
        click(dialog, "Allow")
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, started.action)
        assertEquals("package:${application.packageName}", started.dataString)
        assertTrue(analytics.contains("trackBatteryOptimizationsDeactivationRequested()"))
    }
}
