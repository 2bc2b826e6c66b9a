/*
 * Activates the SDK as a mobile SDK device, logs in and waits for the Ready system state. It then
 * sends incidents through IncidentManager and checks both what the gateway recorded and what comes
 * back to the device. send() turns the Rx result into a plain value or rethrows its error. The
 * photo test follows one media from upload, through the incident event created on the device, to
 * the downloaded file, comparing bytes.
 */
package com.veldalia.mediamgr

import android.app.Application
import app.testing.SdkSession
import app.testing.waitFor
import com.veldalia.gtwinterface.messages.AbsMsgResp
import com.veldalia.gtwinterface.messages.incident.MsgIncidentCreateResp
import com.veldalia.incidentmgr.Incident
import com.veldalia.incidentmgr.IncidentForm
import com.veldalia.incidentmgr.IncidentManager
import com.veldalia.localeventmgr.LocalEventHandler
import com.veldalia.localeventmgr.events.Event
import com.veldalia.state.state.SystemState
import com.veldalia.state.statemgr.SystemStateHandler
import com.veldalia.utils.DeviceModelEnum
import com.veldalia.warymexternlib.VeldaLiaCore
import gateway.GatewayStandIn
import java.io.File
import kotlin.random.Random
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Incidents and the medias of events, sent and fetched by the SDK (activated with the app's own
 * device model) against the gateway stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EventMediaTest {

    @get:Rule
    val sdk = SdkSession()
    private val application get() = sdk.application
    private val gateway get() = sdk.gateway
    private lateinit var core: VeldaLiaCore

    @Before
    fun setUp() {
        core = sdk.activate(DeviceModelEnum.DEVICE_MODEL_MOBILE_SDK)
        core.connect(GatewayStandIn.DEFAULT_LOGIN, GatewayStandIn.DEFAULT_PASSWORD, "")
        // Every test starts only once the system state has reached Ready.
        waitFor { SystemStateHandler().getSystemState() == SystemState.Ready }
    }

    private fun send(incident: Incident, medias: List<MediaFileUploadInfo> = emptyList()): MsgIncidentCreateResp {
        var response: AbsMsgResp? = null
        var error: Throwable? = null
        // An error is rethrown on the test thread, so a failure shows its cause.
        IncidentManager.sendIncident(incident, medias).subscribe({ response = it }, { error = it })
        waitFor { response != null || error != null }
        error?.let { throw it }
        return response as MsgIncidentCreateResp
    }

    @Test
    fun anIncidentWithAPhotoUploadsItInChunksAndItsEventsPhotoDownloadsBack() {
        val bytes = Random(7).nextBytes(10_000) // three chunks of the gateway's 4096 bytes
        val photo = File(application.cacheDir, "photo.jpg").apply { writeBytes(bytes) }
        val form = IncidentForm(title = "Broken light", description = "Stairs, block B")

        // The photo's 10,000 bytes go up as 4096, 4096 and 1808 bytes. Seed 7 makes them the same
        // bytes on every run.
        val response = send(Incident(Incident.Type.CLASSIC, form, GatewayStandIn.INCIDENT_RULE_ID), listOf(MediaFileUploadInfo(photo, "image/jpeg")))

        assertEquals(MsgIncidentCreateResp.Result.SUCCESS, response.result)
        // The gateway records each incident as its content and its media ids; exactly one incident
        // with one media is expected.
        val (content, mediaIds) = gateway.incidents().single()
        // The content also serves as the failure message.
        assertTrue(content, content.contains("Broken light"))
        val mediaId = mediaIds.single()

        // the incident reaches the user's events with its photo, which downloads from there
        val events = LocalEventHandler()
        // The incident event reaches the local store asynchronously, hence the wait.
        waitFor { events.getEvents(Event.EventType.INCIDENT).isNotEmpty() }
        val eventId = events.getEvents(Event.EventType.INCIDENT).single().eventId
        val media = MediaHandler().apply { registerHandler() }
        // Only requests the download; the wait below checks when the file becomes available.
        media.getEventMedia(eventId, mediaId)
        waitFor { media.isMediaFileAvailable(eventId, mediaId) }
        // Compared byte for byte with the bytes that were uploaded.
        assertArrayEquals(bytes, MediaManager.get().getMediaFile(eventId, 0, 0, mediaId).readBytes())
        media.deregisterHandler()
    }

    @Test
    fun anIncidentOutsideTheIncidentRuleIsRefused() {
        // One past the incident rule's id: the gateway answers NO_INCIDENT_RULE and records
        // nothing.
        val response = send(Incident(Incident.Type.CLASSIC, IncidentForm(title = "Noise"), GatewayStandIn.INCIDENT_RULE_ID + 1))

        assertEquals(MsgIncidentCreateResp.Result.NO_INCIDENT_RULE, response.result)
        assertTrue(gateway.incidents().isEmpty())
    }
}
