/*
 * Feeds messages, as the watch sends them, into the phone's listener service. The start path
 * raises an alert at the gateway with the watch trigger mode. The qualification path carries one
 * data byte that sets the alert's type. The SdkSession rule supplies the gateway that the waits
 * read.
 */
package fr.sytabex.app_elles.wear

import app.alert3.AlertType
import app.testing.AppStartRunner
import app.testing.SdkSession
import app.testing.appGraph
import app.testing.connectAlertUser
import app.testing.waitFor
import com.google.android.gms.wearable.MessageEvent
import com.veldalia.sostriggermgr.TriggerMode
import fr.sytabex.app_elles.core.android.AppEllesApplication
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config

/** The watch's messages as the data layer hands them to the phone's listener service, which the app graph injects. */
@RunWith(AppStartRunner::class)
@Config(application = AppEllesApplication::class)
class DataLayerListenerServiceTest {
    @get:Rule
    val sdk = SdkSession()

    /**
     * Builds a message event with the given path and payload; the request id is fixed to 1 and the
     * source node to "watch".
     */
    private fun message(path: String, vararg data: Byte) = object : MessageEvent {
        override fun getRequestId() = 1
        override fun getPath() = path
        override fun getSourceNodeId() = "watch"
        override fun getData() = data
    }

    @Test
    fun `the watch SOS message raises an alert with the watch trigger and a qualification message sets its type`() {
        appGraph.connectAlertUser()
        val service = Robolectric.buildService(DataLayerListenerService::class.java).create().get()
        service.onMessageReceived(message("/start-alert"))
        waitFor { sdk.gateway.alerts().size == 1 }
        assertEquals(TriggerMode.WATCH_SOS_BUTTON.value, sdk.gateway.alertTriggerModes().values.single())

        // An unknown code and other paths are left; the known code qualifies the alert.
        service.onMessageReceived(message("/set-qualification", 9))
        service.onMessageReceived(message("/other", AlertType.TEST.code.toByte()))
        service.onMessageReceived(message("/set-qualification", AlertType.PREVENTION.code.toByte()))
        // single() means the gateway holds exactly one qualification, and it must be the
        // prevention code.
        waitFor { sdk.gateway.alertQualifications().values.single() == AlertType.PREVENTION.code.toByte() }
        appGraph.alertService.get().stopAlert()
        waitFor { sdk.gateway.alerts().values.all { ended -> ended } }
    }
}
