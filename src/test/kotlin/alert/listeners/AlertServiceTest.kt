package alert.listeners

import android.app.Application
import android.os.Looper
import app.alert3.AlertTriggerMode
import app.alerts.LocalAlertEndedScheduler
import app.alertstate.AlertUserProvider
import app.coroutines.CoroutinesDispatcherProvider
import app.testing.BackendGraph
import com.veldalia.settings.LocManagerMode
import com.veldalia.settings.VeldaLiaSettingsProxy
import com.veldalia.state.state.SystemState
import com.veldalia.state.statemgr.SystemStateHandler
import com.veldalia.utils.VeldaLiaAppContext
import fr.sytabex.appelles.core.common.domain.errors.AppEllesDomainErrors
import gateway.GatewayStandIn
import javax.inject.Provider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The app's alert service (the graph's AlertServiceImpl) built as AppComponent2 builds it, over the
 * SDK, against the gateway stand-in that the SDK's settings point at.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AlertServiceTest {

    private lateinit var gateway: GatewayStandIn
    private lateinit var graph: BackendGraph
    private lateinit var service: VeldaLiaService

    @Before
    fun setUp() {
        val application = RuntimeEnvironment.getApplication()
        VeldaLiaAppContext.setContext(application)
        gateway = GatewayStandIn.start()
        VeldaLiaSettingsProxy.serverAddress("127.0.0.1")
        VeldaLiaSettingsProxy.serverPort(gateway.port.toString())
        // Play services is not on this machine: the SDK's location setting names the platform's one.
        application.getSharedPreferences(VeldaLiaSettingsProxy.SETTINGS_NAME, 0).edit()
            .putString("locManagerMode", LocManagerMode.LEGACY.name).commit()
        graph = BackendGraph(application)
        val workManager = graph.createPreferencesClient()
        service = VeldaLiaService(
            application,
            CoroutinesDispatcherProvider(Dispatchers.Default, Dispatchers.Default, Dispatchers.IO, Dispatchers.Main),
            Provider { LocalAlertEndedScheduler(workManager) },
            AlertUserProvider(graph.createRequestTimeService()),
        )
    }

    @After
    fun tearDown() {
        service.stop()
        idleUntil { SystemStateHandler().getSystemState() == SystemState.Disconnected }
        gateway.close()
        graph.stop()
    }

    /** Runs the main looper (the SDK's handlers, the main dispatcher) until [done] or 15 s. */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun <T> call(block: suspend () -> T): T {
        val result: Deferred<T> = CoroutineScope(Dispatchers.Unconfined).async { block() }
        idleUntil { result.isCompleted }
        return result.getCompleted()
    }

    private fun activateAndConnect(password: String = GatewayStandIn.DEFAULT_PASSWORD): Result<Unit> {
        assertTrue(call { service.activate() }.isSuccess)
        return call { service.connectUser(GatewayStandIn.DEFAULT_LOGIN, password, null) }
    }

    @Test
    fun aRefusedLoginFailsThenTheRightOneReachesReady() {
        assertTrue(activateAndConnect(password = "wrong").isFailure)
        assertEquals(false, service.isReady)

        assertTrue(call { service.connectUser(GatewayStandIn.DEFAULT_LOGIN, GatewayStandIn.DEFAULT_PASSWORD, null) }.isSuccess)
        idleUntil { SystemStateHandler().getSystemState() == SystemState.Ready }
        assertTrue(service.isReady)
        assertEquals("127.0.0.1", VeldaLiaSettingsProxy.serverAddress())
    }

    @Test
    fun anAlertRaisedAndStoppedReachesTheGateway() {
        assertTrue(activateAndConnect().isSuccess)
        idleUntil { SystemStateHandler().getSystemState() == SystemState.Ready }

        assertTrue(call { service.startAlert(AlertTriggerMode.HOME_BUTTON) }.isSuccess)
        idleUntil { gateway.alerts().values.any { ended -> !ended } && service.getVolumeFlow().value }

        service.stopAlert()
        idleUntil { gateway.alerts().values.all { ended -> ended } && !service.getVolumeFlow().value }
        assertEquals(1, gateway.alerts().size)
    }

    @Test
    fun anAlertCannotBeStartedBeforeTheUserIsConnected() {
        assertTrue(call { service.activate() }.isSuccess)

        val result = call { service.startAlert(AlertTriggerMode.WIDGET_SOS_BUTTON) }

        assertTrue(result.exceptionOrNull() is AppEllesDomainErrors.AlertCouldNotBeStarted)
        assertTrue(gateway.alerts().isEmpty())
    }
}
