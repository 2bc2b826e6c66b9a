package com.veldalia.incidentmgr

import io.reactivex.Single



import com.veldalia.gtwinterface.RxGateway
import com.veldalia.gtwinterface.attrs.AttrLocation
import com.veldalia.gtwinterface.messages.AbsMsgResp
import com.veldalia.gtwinterface.messages.incident.MsgIncidentCreateReq
import com.veldalia.gtwinterface.messages.incident.MsgIncidentCreateResp
import com.veldalia.gtwinterface.messages.textmemo.MsgSosCreateTextMemoReq
import com.veldalia.gtwinterface.messages.textmemo.MsgSosCreateTextMemoResp
import com.veldalia.localeventmgr.LocalEventHandler
import com.veldalia.localeventmgr.events.Event
import com.veldalia.mediamgr.MediaFileUploadInfo
import com.veldalia.mediamgr.MediaHandler

import java.util.Date
import java.util.concurrent.TimeUnit

//Use object to make this class a singleton
object IncidentManager {
    /**
     * The media handler to upload images/video/..
     */
    private val mediaHandler = MediaHandler()

    /**
     * The event handler giving access to the incident events
     */
    private val localEventHandler = LocalEventHandler()

    /**
     * Get a single of all uploads combined and emitting a list with all mediaIds from an original list of [MediaFileUploadInfo]
     * This does not handle media deletion
     * @param medias The list of media to upload
     * @return The single emitting a list of mediaIds when all medias are uploaded
     */
    private fun getUploadSingle(medias: List<MediaFileUploadInfo>): Single<List<Long>> {
        // An empty media list never starts an upload and goes straight to an empty id list, so the
        // request is sent with no attached media.
        return if (medias.isEmpty()) {
            Single.just(emptyList<Long>())
        } else {
            Single.zip(
                    medias.map {
                        // Uploads start here, while the list is mapped, when sendIncident is
                        // called rather than when its result is subscribed to.
                        mediaHandler.uploadMedia(it)
                        //Observable that completes when the upload is done, then emits the mediaId
                        it.uploadCompleteObservable().toSingle { it.mediaId }
                    },
                ) { os: kotlin.Array<Any> -> os }
            .map { os: kotlin.Array<Any> ->
                os.toList() as List<Long>
            }
        }
    }

    /**
     * Build an incident creation request
     * @param incidentRuleId The rule
     * @param medias The already uploaded medias with their mediaIDs
     * @return The request
     */
    private fun getMsgIncidentCreateReq(
        incidentRuleId: Int = 0,
        incidentForm: IncidentForm,
        medias: List<Long>,
        crisisId: Long = 0,
    ): MsgIncidentCreateReq {
        val incidentCreateReq = MsgIncidentCreateReq()
        incidentCreateReq.dateTime = Date().time
        val location = AttrLocation()
        // When the form has no location, an empty AttrLocation is still set on the request instead
        // of leaving it unset.
        incidentForm.location?.let { location.setLocation(it.toLocation()) }
        incidentCreateReq.location = location
        incidentCreateReq.incidentRuleId = incidentRuleId
        incidentCreateReq.content = incidentForm.toJson()
        incidentCreateReq.attachedMedias = medias.toMutableList()
        // Classic incidents keep the default crisis id 0, and crisis incidents keep the default
        // rule id 0.
        incidentCreateReq.crisisId = crisisId
        return incidentCreateReq
    }

    private fun getMsgCreateTextMemoReq(
        incidentForm: IncidentForm,
        medias: List<Long>,
    ): MsgSosCreateTextMemoReq {
        val req = MsgSosCreateTextMemoReq()
        req.dateTime = Date().time
        val location = AttrLocation()
        incidentForm.location?.let { location.setLocation(it.toLocation()) }
        req.location = location
        req.content = incidentForm.toJson()
        // The ids are added to the request's own list rather than replacing it.
        if (medias.isNotEmpty()) req.mediaIdList.addAll(medias)
        return req
    }

    /**
     * Get a list of incidents bound to a channel rule
     * Keep only those with no validity date or still valid
     * @return The list of incident/event
     */
    fun getIncidentsForChannelRules(): List<Event> {
        val events = localEventHandler.getEvents(Event.EventType.INCIDENT)

        // A validity of 0 means no expiry; any other value is kept only while strictly later than
        // now, so an event expiring at this exact millisecond is dropped.
        return events
            .filter { it.getIncidentChannelRuleId() != null }
            .filter { (it.validityDateTime > Date().time) || it.validityDateTime == 0L }
    }

    /**
     * Mark the unread incidents of a channel rule as read
     */
    fun markIncidentsAsReadForChannelRule(channelRuleId: Int) {
        // This builds on the validity filter, so expired incidents stay unread; a readDateTime of
        // 0 marks an unread event.
        getIncidentsForChannelRules().filter { it.getIncidentChannelRuleId() != null && it.getIncidentChannelRuleId() == channelRuleId }.filter { it.readDateTime == 0L }.forEach { localEventHandler.markEventAsRead(it.eventId) }
    }

    fun sendIncident(
        incident: Incident,
        medias: List<MediaFileUploadInfo>,
    ): Single<AbsMsgResp> {
        // Media uploads are already running once this returns, even if the request below later
        // fails to build.
        val uploadSingle = getUploadSingle(medias)
        return uploadSingle.flatMap { mediaIds ->
            RxGateway.sendRequest(
                when (incident.type) {
                    Incident.Type.CLASSIC -> {
                        // A classic incident without a rule id fails only inside the callback,
                        // after its media uploads have begun.
                        val incidentRuleId = incident.incidentRuleId ?: throw IllegalArgumentException("Can't create an incident without a ruleId")
                        getMsgIncidentCreateReq(incidentRuleId, incident.incidentForm, mediaIds)
                    }
                    Incident.Type.MEMO_TEXT -> {
                        getMsgCreateTextMemoReq(incident.incidentForm, mediaIds)
                    }
                    // A crisis incident is sent as an incident request with rule id 0 and the
                    // incident's crisis id.
                    Incident.Type.CRISIS -> getMsgIncidentCreateReq(incidentForm = incident.incidentForm, medias = mediaIds, crisisId = incident.crisisId)
                    else -> throw IllegalArgumentException("Unknown incident type for creation : $incident")
                },
                when (incident.type) {
                    // The response class must match the request built above; classic and crisis
                    // both send an incident create request.
                    Incident.Type.CRISIS, Incident.Type.CLASSIC -> {
                        MsgIncidentCreateResp::class.java
                    }
                    Incident.Type.MEMO_TEXT -> {
                        MsgSosCreateTextMemoResp::class.java
                    }
                    else -> throw IllegalArgumentException("Unknown incident type for creation : $incident")
                },
            ).timeout(5, TimeUnit.SECONDS)
        }
    }
}
