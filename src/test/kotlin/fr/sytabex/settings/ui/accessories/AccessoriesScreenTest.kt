/*
 * Opens AccessoriesActivity directly with Robolectric after saving a wristband in the graph's
 * store, then drives its Compose content with local helpers. The helpers find the Compose root in
 * the view tree, walk its unmerged semantics and click by text. Dialog texts are read from the
 * latest dialog's decor view, while the activity's texts come from its window. The checks cover
 * the store's content, the intents the screen starts, and the analytics names recorded by the
 * LoggedAnalyticsEvents shadow.
 */
package fr.sytabex.settings.ui.accessories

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
import app.testing.AppStartRunner
import app.testing.LoggedAnalyticsEvents
import app.testing.appGraph
import fr.sytabex.app_elles.core.android.AppEllesApplication
import fr.sytabex.app_elles.ui.idle
import fr.sytabex.appelles.wristband.data.StoredWristband
import fr.sytabex.appelles.wristband.ui.WristbandBondingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The accessories screen (settings) as the app graph opens it: the wristband and beacon cards, their dialogs, the battery
 * prompt. The analytics events are read where the graph's analytics send them (FirebaseAnalytics.logEvent).
 */
@RunWith(AppStartRunner::class)
@Config(application = AppEllesApplication::class, shadows = [LoggedAnalyticsEvents::class])
class AccessoriesScreenTest {
    /**
     * Used to build the system intent and to reach the package manager's shadow.
     */
    private val application = RuntimeEnvironment.getApplication()
    /**
     * Event names recorded by the shadow, checked with contains, so other events or repeats don't
     * matter.
     */
    private val analytics = LoggedAnalyticsEvents.names
    /**
     * Saving in this store before the activity opens is what makes the screen show a paired
     * wristband.
     */
    private val wristbands = appGraph.wristbandStore.get()

    /**
     * setup takes the activity through create, start, resume and visible; idle then runs the work
     * that posts.
     */
    private fun open(): AccessoriesActivity = Robolectric.buildActivity(AccessoriesActivity::class.java).setup().get().also { idle() }

    /**
     * Searches depth-first for the first ViewRootForTest under root, and !! fails when the view
     * holds no Compose content. The unmerged tree keeps text nodes apart from the clickable nodes
     * that contain them.
     */
    private fun nodes(root: View): List<SemanticsNode> {
        fun composeRoot(view: View): ViewRootForTest? = when (view) {
            is ViewRootForTest -> view
            is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { composeRoot(view.getChildAt(it)) }
            else -> null
        }
        // Pre-order: a node comes before its children, and children keep their order, so a later
        // first picks the earliest match.
        fun walk(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::walk)
        return walk(composeRoot(root)!!.semanticsOwner.unmergedRootSemanticsNode)
    }

    /**
     * Each node contributes every one of its Text values, so a node with several strings adds
     * several entries.
     */
    private fun texts(root: View) = nodes(root).flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

    /**
     * Picks the first clickable node whose own text, or one direct child's text, equals the given
     * text. Text nested deeper is not matched, and action!! fails when the click action has no
     * lambda.
     */
    private fun click(root: View, text: String) {
        nodes(root).first { node ->
            node.config.getOrNull(SemanticsActions.OnClick) != null &&
                (listOf(node) + node.children).any { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
        }.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    /**
     * The window's decor view holds the activity's Compose root.
     */
    private val Activity.screen: View get() = window.decorView
    /**
     * Read anew at each use, so after a new dialog opens it points at that dialog; window!! fails
     * if the dialog has no window.
     */
    private val dialog: View get() = ShadowDialog.getLatestDialog().window!!.decorView

    @Test
    fun aPairedWristbandShowsItsStatusAndForgettingItUnpairsIt() {
        // Saved before opening, so the card starts in the paired state.
        wristbands.saveWristband(StoredWristband("AA:BB:CC:DD:EE:10", "App-Elles"))
        val activity = open()

        // What the wristband service broadcasts: connected, battery at 20 %.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(
            Intent("fr.sytabex.app_elles.BROADCAST_WRISTBAND_STATUS")
                .putExtra("fr.sytabex.app_elles.EXTRA_CONNECTION_STATE", 1)
                .putExtra("fr.sytabex.app_elles.EXTRA_BATTERY_LEVEL", 20)
        )
        // LocalBroadcastManager delivers through a main-thread handler, so the status reaches the
        // screen only once idle runs it.
        idle()
        assertTrue(texts(activity.screen).containsAll(listOf("Connected", "Battery low: 20 %")))

        click(activity.screen, "Forget")
        assertTrue(texts(dialog).contains("A wristband is already paired with this phone."))
        click(dialog, "OK")

        // Confirming the dialog cleared the stored wristband.
        assertNull(wristbands.getWristband())
        assertTrue(analytics.contains("braceletUnpaired"))
        click(activity.screen, "Pair a wristband")
        // With no wristband left, the pair button starts the bonding screen.
        assertEquals(WristbandBondingActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun withAPairedWristbandTheBatteryPromptOpensTheSystemRequest() {
        // Registers an activity for this exact intent, since Robolectric's package manager
        // otherwise resolves it to none.
        val request = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:${application.packageName}"))
        shadowOf(application.packageManager).addResolveInfoForIntent(request, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.android.settings"; name = "RequestIgnoreBatteryOptimizations"; exported = true }
        })
        wristbands.saveWristband(StoredWristband("AA:BB:CC:DD:EE:10", "App-Elles"))
        val activity = open()

        // The prompt opens by itself on start with a paired wristband, with no tap needed.
        assertTrue(texts(dialog).contains("Battery optimisation"))
        click(dialog, "Allow")
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, started.action)
        assertEquals("package:${application.packageName}", started.dataString)
        assertTrue(analytics.contains("requestBatteryOptimizationsDeactivation"))
    }
}
