/*
 * Starts the trigger modes service after setting the session's modes, then sends the system
 * broadcasts that its receivers listen to, and counts the alerts at sdk.gateway. start and
 * broadcast each run the main looper, so the receivers have acted before any check. endAlert stops
 * the alert and waits until the gateway marks every alert ended and the volume flow is false, so
 * no alert is left running. Permissions are granted in init because the service goes into the
 * foreground with a location type.
 */
package fr.sytabex.app_elles.services.triggers

import android.Manifest
import android.content.Intent
import android.os.Looper
import app.testing.AppStartRunner
import app.testing.SdkSession
import app.testing.appGraph
import app.testing.connectAlertUser
import app.testing.waitFor
import fr.sytabex.app_elles.core.android.AppEllesApplication
import org.junit.Rule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config

/**
 * The headset and power-button trigger modes: the service started as Android starts it, its
 * receivers (app/receiver's TriggerReceivers) given the system's broadcasts, the alerts raised at
 * the gateway stand-in; the service and the notification's receiver injected by the app graph.
 */
@RunWith(AppStartRunner::class)
@Config(application = AppEllesApplication::class)
class AdditionalTriggerModesServiceTest {
    @get:Rule
    val sdk = SdkSession()
    private val application = RuntimeEnvironment.getApplication()
    private val session = appGraph.session.get()
    private val alertService = appGraph.alertService.get()

    init {
        // A foreground service of the location type may start (Android 14).
        shadowOf(application).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.FOREGROUND_SERVICE, Manifest.permission.FOREGROUND_SERVICE_LOCATION,
        )
    }

    /**
     * startCommand(0, 1) is the first start; the idle runs what the start queued on the main
     * thread.
     */
    private fun start(): ServiceController<AdditionalTriggerModesService> =
        Robolectric.buildService(AdditionalTriggerModesService::class.java).create().startCommand(0, 1)
            .also { shadowOf(Looper.getMainLooper()).idle() }

    private fun broadcast(action: String, configure: Intent.() -> Unit = {}) {
        application.sendBroadcast(Intent(action).apply(configure))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Counts every alert the gateway has seen, whether ended or not.
     */
    private fun alertsRaised() = sdk.gateway.alerts().size

    private fun endAlert() {
        alertService.stopAlert()
        waitFor { sdk.gateway.alerts().values.all { ended -> ended } && !alertService.getVolumeFlow().value }
    }

    @Test
    fun fourScreenTogglesWithinTwoAndAHalfSecondsRaiseAnAlertAndPlugingInPowerStartsTheCountAgain() {
        appGraph.connectAlertUser()
        session.setTriggerOnOff(true)
        val service = start().get()
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals("Pressing the power button 4 times raises an alert.", shadowOf(notification).contentText)

        repeat(3) { broadcast(Intent.ACTION_SCREEN_OFF) }
        // Plugging in power starts the count again, so the screen-on after it is the first toggle
        // of a new count; the three screen-offs below then make four.
        broadcast(Intent.ACTION_POWER_CONNECTED)
        broadcast(Intent.ACTION_SCREEN_ON)
        assertEquals(0, alertsRaised())

        repeat(3) { broadcast(Intent.ACTION_SCREEN_OFF) }
        // The alert is raised asynchronously, so the count is polled.
        waitFor { alertsRaised() == 1 }
        endAlert()
    }

    @Test
    fun unpluggingTheHeadsetRaisesAnAlertWhilePluggingItInDoesNot() {
        appGraph.connectAlertUser()
        session.setTriggerHeadsetUnplugged(true)
        // The system keeps the headset state as a sticky broadcast: the service's receiver gets it
        // when it registers, which is no change.
        application.sendStickyBroadcast(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1))
        start()

        // State 1 repeats the plugged state the sticky broadcast already gave, so it is no change;
        // state 0 is the unplugging.
        broadcast(Intent.ACTION_HEADSET_PLUG) { putExtra("state", 1) }
        assertEquals(0, alertsRaised())
        broadcast(Intent.ACTION_HEADSET_PLUG) { putExtra("state", 0) }
        waitFor { alertsRaised() == 1 }
        endAlert()
    }

    @Test
    fun theNotificationsDisableActionTurnsBothModesOffAndTheServiceStops() {
        session.setTriggerOnOff(true)
        session.setTriggerHeadsetUnplugged(true)
        val service = start().get()
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals(
            "Unplugging the headset or pressing the power button 4 times raises an alert.",
            shadowOf(notification).contentText,
        )

        // The notification has a single action, the disable action; send fires its pending intent
        // as a tap would.
        notification.actions.single().actionIntent.send()
        waitFor { shadowOf(service).isStoppedBySelf }
        assertEquals(false, session.triggerOnOffFlow.value)
        assertEquals(false, session.triggerHeadsetUnpluggedFlow.value)
    }

    @Test
    fun withBothModesOffTheServiceStopsAtOnce() {
        // No mode was set in this test, so the session has both modes off.
        assertTrue(shadowOf(start().get()).isStoppedBySelf)
    }
}
