/*
 * Drives the alert service end to end through its suspend calls: activation, connection with a
 * wrong and then the right password, starting and stopping an alert, and starting one before any
 * connection. Each read of service takes it from the app graph, and results are checked on the
 * gateway's recorded alerts, whose map values say whether each alert has ended, as well as on the
 * system state and the volume flow. waitFor polls until the asynchronous side catches up.
 */
package alert.listeners

import app.alert3.AlertTriggerMode
import app.testing.AppStartRunner
import app.testing.SdkSession
import app.testing.appGraph
import app.testing.call
import app.testing.waitFor
import com.veldalia.settings.VeldaLiaSettingsProxy
import com.veldalia.state.state.SystemState
import com.veldalia.state.statemgr.SystemStateHandler
import fr.sytabex.app_elles.core.android.AppEllesApplication
import fr.sytabex.appelles.core.common.domain.errors.AppEllesDomainErrors
import gateway.GatewayStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * The app's alert service (the graph's AlertServiceImpl) as the program's start builds it (AppComponent2),
 * over the SDK, against the gateway stand-in that the SDK's settings point at.
 */
@RunWith(AppStartRunner::class)
@Config(application = AppEllesApplication::class)
class AlertServiceTest {

    @get:Rule
    val sdk = SdkSession()
    private val gateway get() = sdk.gateway
    private val service get() = appGraph.alertService.get()

    /**
     * Activation must succeed before the connection is tried; the connection's result is returned
     * so a caller can assert either outcome.
     */
    private fun activateAndConnect(password: String = GatewayStandIn.DEFAULT_PASSWORD): Result<Unit> {
        assertTrue(call { service.activate() }.isSuccess)
        return call { service.connectUser(GatewayStandIn.DEFAULT_LOGIN, password, null) }
    }

    @Test
    fun aRefusedLoginFailsThenTheRightOneReachesReady() {
        assertTrue(activateAndConnect(password = "wrong").isFailure)
        // A refused login leaves the service not ready.
        assertEquals(false, service.isReady)

        // The same activated service takes a second connection with the right password; no new
        // activation is needed.
        assertTrue(call { service.connectUser(GatewayStandIn.DEFAULT_LOGIN, GatewayStandIn.DEFAULT_PASSWORD, null) }.isSuccess)
        waitFor { SystemStateHandler().getSystemState() == SystemState.Ready }
        assertTrue(service.isReady)
        assertEquals("127.0.0.1", VeldaLiaSettingsProxy.serverAddress())
    }

    @Test
    fun anAlertRaisedAndStoppedReachesTheGateway() {
        assertTrue(activateAndConnect().isSuccess)
        waitFor { SystemStateHandler().getSystemState() == SystemState.Ready }

        assertTrue(call { service.startAlert(AlertTriggerMode.HOME_BUTTON) }.isSuccess)
        // Both must hold at once: some recorded alert has not ended, and the volume flow is true
        // while it runs.
        waitFor { gateway.alerts().values.any { ended -> !ended } && service.getVolumeFlow().value }

        service.stopAlert()
        waitFor { gateway.alerts().values.all { ended -> ended } && !service.getVolumeFlow().value }
        // Exactly one alert is recorded, so stopping ended the same alert rather than adding
        // another.
        assertEquals(1, gateway.alerts().size)
    }

    @Test
    fun anAlertCannotBeStartedBeforeTheUserIsConnected() {
        assertTrue(call { service.activate() }.isSuccess)

        val result = call { service.startAlert(AlertTriggerMode.WIDGET_SOS_BUTTON) }

        // Without connectUser, startAlert fails with AlertCouldNotBeStarted and the gateway
        // records nothing.
        assertTrue(result.exceptionOrNull() is AppEllesDomainErrors.AlertCouldNotBeStarted)
        assertTrue(gateway.alerts().isEmpty())
    }
}
