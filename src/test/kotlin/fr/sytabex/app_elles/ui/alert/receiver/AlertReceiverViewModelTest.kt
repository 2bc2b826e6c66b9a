package fr.sytabex.app_elles.ui.alert.receiver

import android.app.Application
import android.os.Looper
import androidx.lifecycle.ViewModelStore
import app.alerts.RequestAlertDataByEmailUseCase
import app.testing.BackendGraph
import app.testing.alertService
import com.veldalia.utils.VeldaLiaAppContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** What the receiver screen's model takes from the SDK's alert events, as the SDK hands them to the app's alert service. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AlertReceiverTransmitterEventsTest {
    @Test
    fun theScreenFollowsItsOwnAlertsTransmitterAndLoadsWhileItsConnectionIsOff() {
        val application = RuntimeEnvironment.getApplication()
        VeldaLiaAppContext.setContext(application)
        val graph = BackendGraph(application)
        val service = graph.alertService()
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
