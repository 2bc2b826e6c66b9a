package com.veldalia.mediamgr

import android.app.Application
import android.os.Looper
import androidx.work.Configuration
import androidx.work.WorkManager
import com.veldalia.gtwinterface.GatewayClientHandler
import com.veldalia.gtwinterface.GatewayClientManager.GatewayClientStatus
import com.veldalia.gtwinterface.messages.AbsMsgResp
import com.veldalia.gtwinterface.messages.incident.MsgIncidentCreateResp
import com.veldalia.incidentmgr.Incident
import com.veldalia.incidentmgr.IncidentForm
import com.veldalia.incidentmgr.IncidentManager
import com.veldalia.localeventmgr.LocalEventHandler
import com.veldalia.localeventmgr.events.Event
import com.veldalia.settings.LocManagerMode
import com.veldalia.settings.VeldaLiaSettingsProxy
import com.veldalia.state.state.SystemState
import com.veldalia.state.statemgr.SystemStateHandler
import com.veldalia.utils.DeviceModelEnum
import com.veldalia.utils.VeldaLiaAppContext
import com.veldalia.warymexternlib.IVeldaLiaCore
import com.veldalia.warymexternlib.VeldaLiaCore
import gateway.GatewayStandIn
import java.io.File
import java.lang.reflect.Proxy
import kotlin.random.Random
import org.junit.After
import org.junit.Assert.assertArrayEquals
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
 * Incidents and the medias of events, sent and fetched by the SDK (activated with the app's own
 * device model) against the gateway stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EventMediaTest {

    private lateinit var application: Application
    private lateinit var gateway: GatewayStandIn
    private lateinit var core: VeldaLiaCore

    @Before
    fun setUp() {
        application = RuntimeEnvironment.getApplication()
        VeldaLiaAppContext.setContext(application)
        runCatching { WorkManager.getInstance(application) }.onFailure { WorkManager.initialize(application, Configuration.Builder().build()) }
        gateway = GatewayStandIn.start()
        application.getSharedPreferences(VeldaLiaSettingsProxy.SETTINGS_NAME, 0).edit()
            .putString("locManagerMode", LocManagerMode.LEGACY.name).commit()
        val listener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IVeldaLiaCore::class.java)) { _, _, _ -> null } as IVeldaLiaCore
        core = VeldaLiaCore(application)
        core.activate(listener, "127.0.0.1", gateway.port, DeviceModelEnum.DEVICE_MODEL_MOBILE_SDK, "AppElles")
        core.connect(GatewayStandIn.DEFAULT_LOGIN, GatewayStandIn.DEFAULT_PASSWORD, "")
        idleUntil { SystemStateHandler().getSystemState() == SystemState.Ready }
    }

    @After
    fun tearDown() {
        core.deactivate()
        // the socket's end reaches the gateway client through the main looper: let it, before the next test connects
        idleUntil { SystemStateHandler().getSystemState() == SystemState.Disconnected && GatewayClientHandler().getStatus() == GatewayClientStatus.disconnected }
        gateway.close()
    }

    private fun idleUntil(done: () -> Boolean) {
        val end = System.nanoTime() + 30_000_000_000
        while (!done()) {
            assertTrue("timed out", System.nanoTime() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun send(incident: Incident, medias: List<MediaFileUploadInfo> = emptyList()): MsgIncidentCreateResp {
        var response: AbsMsgResp? = null
        var error: Throwable? = null
        IncidentManager.sendIncident(incident, medias).subscribe({ response = it }, { error = it })
        idleUntil { response != null || error != null }
        error?.let { throw it }
        return response as MsgIncidentCreateResp
    }

    @Test
    fun anIncidentWithAPhotoUploadsItInChunksAndItsEventsPhotoDownloadsBack() {
        val bytes = Random(7).nextBytes(10_000) // three chunks of the gateway's 4096 bytes
        val photo = File(application.cacheDir, "photo.jpg").apply { writeBytes(bytes) }
        val form = IncidentForm(title = "Broken light", description = "Stairs, block B")

        val response = send(Incident(Incident.Type.CLASSIC, form, GatewayStandIn.INCIDENT_RULE_ID), listOf(MediaFileUploadInfo(photo, "image/jpeg")))

        assertEquals(MsgIncidentCreateResp.Result.SUCCESS, response.result)
        val (content, mediaIds) = gateway.incidents().single()
        assertTrue(content, content.contains("Broken light"))
        val mediaId = mediaIds.single()

        // the incident reaches the user's events with its photo, which downloads from there
        val events = LocalEventHandler()
        idleUntil { events.getEvents(Event.EventType.INCIDENT).isNotEmpty() }
        val eventId = events.getEvents(Event.EventType.INCIDENT).single().eventId
        val media = MediaHandler().apply { registerHandler() }
        media.getEventMedia(eventId, mediaId)
        idleUntil { media.isMediaFileAvailable(eventId, mediaId) }
        assertArrayEquals(bytes, MediaManager.get().getMediaFile(eventId, 0, 0, mediaId).readBytes())
        media.deregisterHandler()
    }

    @Test
    fun anIncidentOutsideTheIncidentRuleIsRefused() {
        val response = send(Incident(Incident.Type.CLASSIC, IncidentForm(title = "Noise"), GatewayStandIn.INCIDENT_RULE_ID + 1))

        assertEquals(MsgIncidentCreateResp.Result.NO_INCIDENT_RULE, response.result)
        assertTrue(gateway.incidents().isEmpty())
    }
}
