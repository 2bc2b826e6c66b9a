package fr.sytabex.app_elles.services.triggers

import android.Manifest
import android.content.Intent
import app.testing.AppGraph
import app.testing.InjectingApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config

/**
 * The headset and power-button trigger modes: the service started as Android starts it, its
 * receivers (app/receiver's TriggerReceivers) given the system's broadcasts, the alerts raised at
 * the gateway stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = InjectingApplication::class)
class AdditionalTriggerModesServiceTest {
    private val application = RuntimeEnvironment.getApplication()
    private val graph = AppGraph(application)

    init {
        // A foreground service of the location type may start (Android 14).
        shadowOf(application).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.FOREGROUND_SERVICE, Manifest.permission.FOREGROUND_SERVICE_LOCATION,
        )
    }

    @After
    fun tearDown() = graph.stop()

    private fun start(): ServiceController<AdditionalTriggerModesService> =
        Robolectric.buildService(AdditionalTriggerModesService::class.java).create().startCommand(0, 1)
            .also { graph.idleUntil { true } }

    private fun broadcast(action: String, configure: Intent.() -> Unit = {}) {
        application.sendBroadcast(Intent(action).apply(configure))
        graph.idleUntil { true }
    }

    private fun alertsRaised() = graph.gateway.alerts().size

    private fun endAlert() {
        graph.alertService.stopAlert()
        graph.idleUntil { graph.gateway.alerts().values.all { ended -> ended } && !graph.alertService.getVolumeFlow().value }
    }

    @Test
    fun fourScreenTogglesWithinTwoAndAHalfSecondsRaiseAnAlertAndPlugingInPowerStartsTheCountAgain() {
        graph.connectAlertUser()
        graph.session.setTriggerOnOff(true)
        val service = start().get()
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals("Pressing the power button 4 times raises an alert.", shadowOf(notification).contentText)

        repeat(3) { broadcast(Intent.ACTION_SCREEN_OFF) }
        broadcast(Intent.ACTION_POWER_CONNECTED)
        broadcast(Intent.ACTION_SCREEN_ON)
        assertEquals(0, alertsRaised())

        repeat(3) { broadcast(Intent.ACTION_SCREEN_OFF) }
        graph.idleUntil { alertsRaised() == 1 }
        endAlert()
    }

    @Test
    fun unpluggingTheHeadsetRaisesAnAlertWhilePluggingItInDoesNot() {
        graph.connectAlertUser()
        graph.session.setTriggerHeadsetUnplugged(true)
        // The system keeps the headset state as a sticky broadcast: the service's receiver gets it
        // when it registers, which is no change.
        application.sendStickyBroadcast(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1))
        start()

        broadcast(Intent.ACTION_HEADSET_PLUG) { putExtra("state", 1) }
        assertEquals(0, alertsRaised())
        broadcast(Intent.ACTION_HEADSET_PLUG) { putExtra("state", 0) }
        graph.idleUntil { alertsRaised() == 1 }
        endAlert()
    }

    @Test
    fun theNotificationsDisableActionTurnsBothModesOffAndTheServiceStops() {
        graph.session.setTriggerOnOff(true)
        graph.session.setTriggerHeadsetUnplugged(true)
        val service = start().get()
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals(
            "Unplugging the headset or pressing the power button 4 times raises an alert.",
            shadowOf(notification).contentText,
        )

        notification.actions.single().actionIntent.send()
        graph.idleUntil { shadowOf(service).isStoppedBySelf }
        assertEquals(false, graph.session.triggerOnOffFlow.value)
        assertEquals(false, graph.session.triggerHeadsetUnpluggedFlow.value)
    }

    @Test
    fun withBothModesOffTheServiceStopsAtOnce() {
        assertTrue(shadowOf(start().get()).isStoppedBySelf)
    }
}
