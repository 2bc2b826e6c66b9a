package fr.sytabex.app_elles.wear

import app.alert.PlaybackController
import app.coroutines.CoroutinesDispatcherProvider
import app.testing.recorder
import com.google.android.gms.wearable.MessageEvent
import java.util.Collections
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The watch's messages as the data layer hands them to the phone's listener service. */
@RunWith(RobolectricTestRunner::class)
class DataLayerListenerServiceTest {
    private val calls: MutableList<String> = Collections.synchronizedList(mutableListOf())

    /** The service as Android creates it, its fields set as ServiceInjector sets them. */
    private fun service() = Robolectric.buildService(DataLayerListenerService::class.java).get().apply {
        alertService = recorder<PlaybackController>(calls)
        coroutinesDispatcherProvider = CoroutinesDispatcherProvider(
            Dispatchers.Default, Dispatchers.Default, Dispatchers.IO, Dispatchers.Main
        )
    }

    private fun message(path: String, vararg data: Byte) = object : MessageEvent {
        override fun getRequestId() = 1
        override fun getPath() = path
        override fun getSourceNodeId() = "watch"
        override fun getData() = data
    }

    @Test
    fun `the watch SOS message raises an alert with the watch trigger`() {
        service().onMessageReceived(message("/start-alert"))
        val end = System.currentTimeMillis() + 5_000
        while (calls.none { it.startsWith("startAlert") } && System.currentTimeMillis() < end) Thread.sleep(10)
        assertTrue(calls.toString(), calls.any { it.startsWith("startAlert") && it.contains("(WATCH_SOS_BUTTON,") })
    }

    @Test
    fun `a qualification message sets the alert's type, an unknown code and other paths do nothing`() {
        val service = service()
        service.onMessageReceived(message("/set-qualification", 2))
        service.onMessageReceived(message("/set-qualification", 9))
        service.onMessageReceived(message("/other", 1))
        assertEquals(listOf("setTrack(PREVENTION)"), calls.toList())
    }
}
