package fr.sytabex.app_elles.ui.alert.receiver

import alert.listeners.VeldaLiaService
import android.app.Application
import android.os.Looper
import androidx.lifecycle.ViewModelStore
import app.alerts.LocalAlertEndedScheduler
import app.alerts.RequestAlertDataByEmailUseCase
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
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The receiver screen's view model as the activity graph builds it (ActivityComponentImpl, id 12), over the app's
 * alert service connected as a protector to the gateway stand-in, while the protected user raises an alert.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AlertReceiverViewModelTest {
    private lateinit var gateway: GatewayStandIn
    private lateinit var graph: BackendGraph
    private lateinit var service: VeldaLiaService
    private val viewModels = ViewModelStore()

    @Before
    fun setUp() {
        val application = RuntimeEnvironment.getApplication()
        VeldaLiaAppContext.setContext(application)
        gateway = GatewayStandIn.start()
        VeldaLiaSettingsProxy.serverAddress("127.0.0.1")
        VeldaLiaSettingsProxy.serverPort(gateway.port.toString())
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
        assertTrue(call { service.activate() }.isSuccess)
        assertTrue(call { service.connectUser(GatewayStandIn.ANGEL_LOGIN, GatewayStandIn.DEFAULT_PASSWORD, null) }.isSuccess)
        idleUntil { SystemStateHandler().getSystemState() == SystemState.Ready }
    }

    @After
    fun tearDown() {
        viewModels.clear()
        service.stop()
        idleUntil { SystemStateHandler().getSystemState() == SystemState.Disconnected }
        gateway.close()
        graph.stop()
    }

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

    private fun receiverViewModel(alertId: Long): AlertReceiverViewModel {
        val users = graph.createRequestTimeService()
        return AlertReceiverViewModel(service, alertId, RequestAlertDataByEmailUseCase(service, users), users)
            .also { viewModels.put("receiver", it) }
    }

    /** One connection per run: the SDK's singletons don't take a second protector's login after a received alert. */
    @Test
    fun theProtectedUsersAlertShowsOngoingAndAnUnconfirmedProtectorCannotGetItsDataByEmail() {
        call { graph.signUp("protector@example.org") }
        call { graph.logIn("protector@example.org") }
        val alertId = gateway.raiseAlertOf(GatewayStandIn.DEFAULT_LOGIN, 48.85, 2.35)
        val viewModel = receiverViewModel(alertId)

        idleUntil { viewModel.alertState.value != null }
        val alert = viewModel.alertState.value!!
        assertFalse(alert.isOwner)
        assertTrue(alert.isOngoing)
        // an ongoing alert can't be deleted, and the protector's role has no data export
        assertFalse(viewModel.actions.value.canDelete)
        assertFalse(viewModel.actions.value.canDownload)
        val result = call { viewModel.locationClient(RequestAlertDataByEmailUseCase.Params(alertId)) }
        assertTrue(result.exceptionOrNull() is AppEllesDomainErrors.AlertDataExportNotAllowed)
    }
}

/** What the receiver screen's model takes from the SDK's alert events, as the SDK hands them to the app's alert service. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AlertReceiverTransmitterEventsTest {
    @Test
    fun theScreenFollowsItsOwnAlertsTransmitterAndLoadsWhileItsConnectionIsOff() {
        val application = RuntimeEnvironment.getApplication()
        VeldaLiaAppContext.setContext(application)
        val graph = BackendGraph(application)
        val workManager = graph.createPreferencesClient()
        val service = VeldaLiaService(
            application,
            CoroutinesDispatcherProvider(Dispatchers.Default, Dispatchers.Default, Dispatchers.IO, Dispatchers.Main),
            Provider { LocalAlertEndedScheduler(workManager) },
            AlertUserProvider(graph.createRequestTimeService()),
        )
        val users = graph.createRequestTimeService()
        val viewModels = ViewModelStore()
        val viewModel = AlertReceiverViewModel(service, 7L, RequestAlertDataByEmailUseCase(service, users), users)
            .also { viewModels.put("receiver", it) }
        val sdk = service.sdkAlertListener
        fun location(latitude: Double) = android.location.Location("gps").apply { this.latitude = latitude; longitude = 2.35 }

        sdk.alertTransmitterLocationChanged(8L, location(10.0))
        sdk.alertTransmitterLocationChanged(7L, location(48.85))
        sdk.alertConnectionStateChanged(8L, true)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(48.85, viewModel.location.value!!.latitude, 0.0)
        assertTrue(viewModel.loading.value)

        sdk.alertConnectionStateChanged(7L, true)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(viewModel.loading.value)
        sdk.alertConnectionStateChanged(7L, false)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(viewModel.loading.value)

        viewModels.clear()
        graph.stop()
    }
}
