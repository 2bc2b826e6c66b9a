/*
 * Keeps a local database of server events in step with the gateway and serves that data to the
 * rest of the app through a singleton. Incoming gateway messages go through onGtwMessageReceived
 * to handlers that store each event, route it by type into SDS, survey, follow-up or deletion
 * handling, confirm it to the server, and broadcast a LocalEvent through notify. System state
 * changes drive startup: the last stored event id is recorded during DownloadingSecurityRules,
 * event pages are requested during DownloadingEvents until the server reports the end, and expired
 * events are purged once Ready. Outgoing alert SDS wait in pendingMessages until their own copy
 * comes back as an event or a response reports failure. Survey objects and deletions awaiting
 * server confirmation live in companion-level collections.
 */
package com.veldalia.localeventmgr

import android.location.Location
import android.os.Looper

import com.veldalia.base.ManagerBase
import com.veldalia.database.VeldaLiaDatabase
import com.veldalia.database.VeldaLiaDatabaseInterface
import com.veldalia.gtwinterface.GatewayClientHandler
import com.veldalia.gtwinterface.GatewayClientManager
import com.veldalia.gtwinterface.GatewayClientMessage
import com.veldalia.gtwinterface.IGatewayClientListener
import com.veldalia.gtwinterface.MessageIds
import com.veldalia.gtwinterface.attrs.AttrAnswer
import com.veldalia.gtwinterface.attrs.AttrEventV2
import com.veldalia.gtwinterface.attrs.AttrLocation
import com.veldalia.gtwinterface.attrs.AttrSDSReplyTo
import com.veldalia.gtwinterface.attrs.AttrString
import com.veldalia.gtwinterface.attrs.AttrWString
import com.veldalia.gtwinterface.messages.event.MsgEventListConf
import com.veldalia.gtwinterface.messages.event.MsgEventListReq2
import com.veldalia.gtwinterface.messages.event.MsgEventListResp2
import com.veldalia.gtwinterface.messages.event.MsgEventNotifConf2
import com.veldalia.gtwinterface.messages.event.MsgEventNotifInd2
import com.veldalia.gtwinterface.messages.event.MsgEventReadAckReq
import com.veldalia.gtwinterface.messages.event.MsgEventRemoveReq
import com.veldalia.gtwinterface.messages.event.MsgEventRemoveResp
import com.veldalia.gtwinterface.messages.event.MsgSDSReq
import com.veldalia.gtwinterface.messages.event.MsgSDSResp
import com.veldalia.gtwinterface.messages.survey.MsgSurveyAnswerConf
import com.veldalia.gtwinterface.messages.survey.MsgSurveyAnswerInd
import com.veldalia.gtwinterface.messages.survey.MsgSurveyAnswerReq
import com.veldalia.gtwinterface.messages.survey.MsgSurveyMissingAnswerReq
import com.veldalia.gtwinterface.messages.survey.MsgSurveyMissingAnswerResp
import com.veldalia.gtwinterface.messages.survey.MsgSurveyReportInd
import com.veldalia.gtwinterface.messages.survey.MsgSurveyStartReq
import com.veldalia.gtwinterface.messages.survey.MsgSurveyStopReq
import com.veldalia.localdbmgr.LocalDBHandler
import com.veldalia.localeventmgr.LocalEventHandler.LocalEvent
import com.veldalia.localeventmgr.events.Event
import com.veldalia.localeventmgr.events.Event.EventType
import com.veldalia.localeventmgr.events.Event.RelativeEventType
import com.veldalia.localeventmgr.events.SDS
import com.veldalia.mediamgr.MediaFileUploadInfo
import com.veldalia.mediamgr.MediaHandler
import com.veldalia.settings.VeldaLiaSettingsProxy
import com.veldalia.state.state.SystemState
import com.veldalia.state.statemgr.IStatusListener
import com.veldalia.state.statemgr.SystemStateHandler
import com.veldalia.utils.VeldaLiaLog

import java.util.Calendar
import java.util.Date

/**
 * Acts both as a gateway listener and a system state listener; both callbacks are wired in init,
 * so an instance only reacts to server traffic after init has run.
 */
class LocalEventManager : ManagerBase(),
    IGatewayClientListener,
    IStatusListener {

    /**
     * Starting point for the first event list request; stays 0 if DownloadingSecurityRules was
     * never seen, in which case downloading asks for events after id 0.
     */
    private var mLastEventIdBeforeDownloadingEvents: Long = 0
    /**
     * Opened in init; every query and write in this class goes through it.
     */
    private val mDbAdapter: VeldaLiaDatabaseInterface = VeldaLiaDatabase.getInstance()

    /**
     * Alert SDS sent through sendAlertMessage that are not yet settled, matched by eventLocalId;
     * entries leave on an error response, on cancelMessage, on a success response, or when the
     * user's own SDS comes back as an event.
     */
    private val pendingMessages = mutableListOf<SDS>()

    private lateinit var mGtwHandler: GatewayClientHandler
    private lateinit var mLocalDBHandler: LocalDBHandler
    private lateinit var mSystemStateHandler: SystemStateHandler
    private lateinit var mMediaHandler: MediaHandler

    /**
     * Construction needs a thread with a Looper: without one the lateinit handlers stay unset and
     * the first use of any of them throws UninitializedPropertyAccessException.
     */
    init {
        Looper.myLooper()?.let {
            mGtwHandler = GatewayClientHandler(it)
            mLocalDBHandler = LocalDBHandler(it)
            mSystemStateHandler = SystemStateHandler(it)
            mMediaHandler = MediaHandler(it)
        }
    }

    /**
     * Only tells the server; the local read date is set by the caller, for example markEventAsRead
     * or the mark...MessagesRead methods.
     */
    private fun acknowledgeEventRead(eventId: Long) {
        VeldaLiaLog.d("acknowledgeEventRead : Notify the server that event $eventId was read")

        val msgEventReadAckReq = MsgEventReadAckReq()
        msgEventReadAckReq.eventId(eventId)
        msgEventReadAckReq.eventReadAckType(0)
        mGtwHandler.sendMessage(msgEventReadAckReq)
    }

    /**
     * Reads the event row to find its media ids, so it must run while the row still exists;
     * afterwards getEvent returns nothing and the files would be left behind.
     */
    private fun deleteMediaFromEvent(eventId: Long) {
        getEvent(eventId)?.also { event ->
            event.mediaList.forEach { media ->
                mMediaHandler.deleteMediaFile(
                    eventId = eventId,
                    mediaId = media.id
                )
            }
        }
    }

    /**
     * Runs once, from instantiate; registers for the event and survey services and for system
     * state changes, opens the database and always returns true.
     */
    @Synchronized
    private fun init(): Boolean {
        VeldaLiaLog.i("init ...")
        // instantiate stores the new object in mInstance before calling init, so this maps the
        // same object as this.
        mGtwHandler.mapCallbackInterface(mInstance as IGatewayClientListener)
        mGtwHandler.registerMsgService(MessageIds.Service.SVC_EVENT_MNGT)
        mGtwHandler.registerMsgService(MessageIds.Service.SVC_SURVEY_MNGT)
        mGtwHandler.registerHandler()

        mSystemStateHandler.mapCallbackInterface(this)
        mSystemStateHandler.registerHandler()

        mDbAdapter.open()

        VeldaLiaLog.i("init done")
        return true
    }

    /**
     * Single entry point for every event from the server, whether from a list page or a
     * notification: stores it, applies type-specific handling, refreshes its user and community,
     * applies deletions the server attached to it, and schedules a purge.
     */
    private fun insertEvent(attrEvent: AttrEventV2) {
        VeldaLiaLog.d("insertEvent() | inserting event ${attrEvent.eventId()} into db with ")

        // Stamped on the attribute before Event and SDS are built from it below.
        attrEvent.receiveDateTime(System.currentTimeMillis())

        val event = Event(attrEvent)

        // The generic row is written for every type, including SOS_REQUESTED, which the when below
        // then deletes again.
        mDbAdapter.insert(event)

        // Store the new event in the corresponding event collector
        when (event.type) {
            // Explicit case to manage SDS
            EventType.SDS -> {
                val sds = SDS(attrEvent)
                // An SDS counts as the user's own when its originator id equals the current user
                // id from settings.
                if (sds.originatorId == VeldaLiaSettingsProxy.userId()) // it's my own SDS just sent, remove it from pending messages
                {
                    sds.status = SendingStatus.SUCCESS
                    // Removes every pending entry with the same local id; if the error or cancel
                    // path already removed it, nothing happens.
                    pendingMessages.removeAll { s -> s.eventLocalId == sds.eventLocalId }
                    // A readDateTime of 0 means unread; the user's own message is stored as read
                    // and the read is acknowledged to the server.
                    if (sds.readDateTime == 0L) { // not read yet: mark it as read and acknowledge it
                        sds.readDateTime = System.currentTimeMillis()
                        acknowledgeEventRead(sds.eventId)
                    }
                    // The SDS row is written only after status and read date are set, so the
                    // stored copy carries both.
                    mDbAdapter.insert(sds)
                    notify(LocalEvent.SDS_STATUS_CHANGED, sds)
                } else // SDS sent by someone else
                {
                    sds.status = SendingStatus.NONE
                    mDbAdapter.insert(sds)
                    notify(LocalEvent.SDS_RECEIVED, sds)
                }
            }
            EventType.SURVEY_ONGOING -> {
                // A new Survey is appended for each ongoing survey event that reaches this point.
                val survey = Survey(event)
                mSurveyList.add(survey)
            }
            EventType.SURVEY_TERMINATED -> {
                // A terminated survey updates the matching in-memory survey when there is one;
                // otherwise a new Survey is built from the terminated event, and both paths then
                // restore answers.
                var survey = updateSurvey(event)
                if (survey == null) {
                    survey = Survey(event)
                    mSurveyList.add(survey)
                }
                survey.restoreAnswersFromMediaFileIfNeeded()
            }
            EventType.SURVEY_ANSWER -> {
                updateSurveyAnswer(event)
            }
            EventType.FOLLOW_UP -> {
                updateEventFollowup(event)
            }
            EventType.SOS_REQUESTED -> {
                // Sends a level-0 remove request and deletes locally right away, since
                // waitForServerDeletion is false; LIST_DELETED is notified for this one id.
                deleteEvent(event.eventId, 0, false)
            }
            // To avoid exhaustive when check
            else -> {}
        }

        // The user and community of every event are passed to the local DB handler with their
        // change counters, whatever the event type.
        mLocalDBHandler.getUser(event.userId, event.userChangeInc)

        mLocalDBHandler.getCommunity(event.communityId, event.communityChangeInc)


        // Event deleted by server
        val deletedEventIdList = attrEvent.deletedEvents()
        // Ids the server reports as deleted travel with the event; LIST_DELETED is only sent when
        // at least one of them was actually removed from the database.
        if (deletedEventIdList.isNotEmpty()) {
            if (deleteEvent(deletedEventIdList)) {
                // notify that some events have been deleted
                notify(
                    LocalEvent.LIST_DELETED,
                    deletedEventIdList
                )
            }
        }

        // The event's validity date is handed over so a purge can be scheduled for when it
        // expires.
        PurgeInvalidEventsWorker.scheduleNextPurgeIfNeeded(attrEvent.validityDateTime())
    }

    /**
     * Rebuilds mSurveyList from stored events in a fixed order: ongoing surveys first, then
     * terminated ones, which may update an ongoing survey added in the first loop, then answers,
     * which only attach to surveys already in the list. currentUserId is only logged.
     */
    private fun loadSurveyData(currentUserId: Int) {
        VeldaLiaLog.i("loadSurveyData() | Initializing survey list. Retrieve surveys events with owner $currentUserId")

        for (event in getEvents(EventType.SURVEY_ONGOING)) {
            val survey = Survey(event)
            VeldaLiaLog.i("loadSurveyData() | Add ongoing survey ${survey.eventId()}")
            mSurveyList.add(survey)
        }
        for (event in getEvents(EventType.SURVEY_TERMINATED)) {
            val survey = updateSurvey(event)
            if (survey != null) {
                VeldaLiaLog.i("loadSurveyData() | Update terminated survey ${survey.eventId()}")
                continue
            }
            val anotherSurvey = Survey(event)
            VeldaLiaLog.i("loadSurveyData() | Add terminated survey ${anotherSurvey.eventId()}")
            mSurveyList.add(anotherSurvey)
        }
        for (event in getEvents(EventType.SURVEY_ANSWER)) {
            updateSurveyAnswer(event)
        }
    }

    //Received as response to an MsgEventListReq
    private fun onMsgEventListResp(msg: MsgEventListResp2) {
        // Holds the id of the last event in this page; it becomes nextEventToBeAck of the next
        // page request.
        var lastReceivedEvtId: Long = 0
        // Send a client notification confirm for each element received
        val msgEventListConf = MsgEventListConf(msg.exchangeId)
        msgEventListConf.exchangeId = msg.exchangeId

        // Each event is stored before it is acknowledged and notified, so listeners reacting to
        // EVENT_RECEIVED find it in the database.
        msg.eventList().forEach { attrEvent ->
            lastReceivedEvtId = attrEvent.eventId()
            insertEvent(attrEvent)
            msgEventListConf.addAckEvent(attrEvent.eventId())
            notify(LocalEvent.EVENT_RECEIVED, Event(attrEvent))
        }

        // Send all the acknowledges in 1 call
        if (msgEventListConf.ackEventList().isNotEmpty()) {
            mGtwHandler.sendMessage(msgEventListConf)
        }
        // Paging loop: for example a page ending at event 120 with last event to download 200
        // triggers a request with nextEventToBeAck 120 and lastEventId 200; requestEventList can
        // also declare readiness itself when nothing is left.
        if (!msg.endReached()) {
            requestEventList(
                nextEventToBeAck = lastReceivedEvtId,
                lastEventId = mSystemStateHandler.getLastEventToDownload()
            )
        } else {
            mSystemStateHandler.localEventManagerIsReady()
        }
    }

    // Sent by the server for a new event with requested confirmation
    private fun onMsgEventNotifInd(msg: MsgEventNotifInd2) {
        // Handles one pushed event: store it, confirm it by exchange id and event id, then notify
        // listeners.
        VeldaLiaLog.v("onMsgEventNotifInd ${EventType.from(msg.event().type())}")

        //Event received
        insertEvent(msg.event())

        //Reply to server to confirm event reception
        val msgEventNotifConf = MsgEventNotifConf2(msg.exchangeId)
        msgEventNotifConf.exchangeId = msg.exchangeId
        msgEventNotifConf.eventId(msg.event().eventId())

        mGtwHandler.sendMessage(msgEventNotifConf)

        notify(LocalEvent.EVENT_RECEIVED, Event(msg.event()))
    }

    /**
     * Deletions started with waitForServerDeletion true are finished here; any other result leaves
     * the entry in mWaitForEventServerDeletionList.
     */
    private fun onMsgEventRemoveResp(msg: MsgEventRemoveResp) {
        // On result 1 or 5, the events waiting for the server deletion are deleted locally
        if (msg.result() == 1L ||
            msg.result() == 5L) {

            mWaitForEventServerDeletionList[msg.exchangeId]?.also {
                // The entry is removed before deleting, so a second response with the same
                // exchange id finds nothing and does nothing.
                mWaitForEventServerDeletionList.remove(msg.exchangeId)

                if (deleteEvent(it)) {
                    notify(LocalEvent.LIST_DELETED, it)
                }
            }
        }
    }

    private fun onMsgEventSDSResp(msg: MsgSDSResp) {
        VeldaLiaLog.d("onMsgEventSDSResp result : " + msg.result())

        // Matches the response to a pending alert SDS by local id; responses for other sends, such
        // as channel or crisis messages, match nothing here.
        pendingMessages.firstOrNull {
            it.eventLocalId == msg.sdsLocalId()
        }?.also { sds ->
            // change status and notify
            if (msg.result() != MsgSDSResp.SdsResult.SDS_RESULT_SUCCESS) {
                // Only failures change the status here; on success the entry is just dropped, and
                // SUCCESS is set when the SDS comes back through insertEvent.
                sds.status = SendingStatus.ERROR
                notify(LocalEvent.SDS_STATUS_CHANGED, sds)
            }
            pendingMessages.remove(sds)
        }
        // Sent for every response, matched or not, with the raw message.
        notify(LocalEvent.MSG_SDS_RESP, msg)
    }

    private fun onMsgSurveyAnswerInd(msg: MsgSurveyAnswerInd) {
        VeldaLiaLog.d("onMsgSurveyAnswerInd()")
        // Answers for a survey that is not in mSurveyList are ignored, but SURVEY_ANSWERS_RECEIVED
        // is still notified below.
        val survey = mSurveyList.firstOrNull { it.eventId() == msg.surveyCtxId() }
        survey?.onMsgSurveyAnswerIndReceived(msg)

        notify(LocalEvent.SURVEY_ANSWERS_RECEIVED, msg.surveyCtxId())
    }

    private fun onMsgSurveyMissingAnswerResp(msg: MsgSurveyMissingAnswerResp) {
        VeldaLiaLog.d("onMsgSurveyMissingAnswerResp()")
        // Same lookup as onMsgSurveyAnswerInd; the notification goes out even when no survey
        // matched.
        val survey = mSurveyList.firstOrNull { it.eventId() == msg.surveyCtxId() }
        survey?.onMsgSurveyMissingAnswerResp(msg)

        notify(LocalEvent.SURVEY_ANSWERS_RECEIVED, msg.surveyCtxId())
    }

    private fun onMsgSurveyReportInd(msg: MsgSurveyReportInd) {
        VeldaLiaLog.d("onMsgSurveyReportInd()")
        // Unlike the two answer handlers, a report sends no notification.
        val survey = mSurveyList.firstOrNull { it.eventId() == msg.surveyCtxId() }
        survey?.onMsgSurveyReportInd(msg)
    }

    /**
     * Requests events only while nextEventToBeAck is below lastEventId; with 40 and 50 a request
     * goes out, with 50 and 50 the manager reports itself ready at once.
     */
    private fun requestEventList(nextEventToBeAck: Long, lastEventId: Long) {
        if (nextEventToBeAck < lastEventId) {
            VeldaLiaLog.d("LocalEventManager.requestEventList : Request the list of pending events")
            MsgEventListReq2().also {
                it.nextEventToBeAck(nextEventToBeAck)
                it.lastEventId(lastEventId)
                mGtwHandler.sendMessage(it)
            }
        } else {
            mSystemStateHandler.localEventManagerIsReady()
        }
    }

    /**
     * Returns the exchange id of the sent request; deleteEvent uses it as the key that
     * onMsgEventRemoveResp later looks up.
     */
    private fun sendRemoveEventListReq(
        eventListToDeleteFromServer: ArrayList<Long>,
        eventDeleteLevel: Byte
    ): Int {
        val msgEventRemoveReq = MsgEventRemoveReq()
        // The list is put into the message as given, which is why callers pass a fresh ArrayList
        // copy.
        msgEventRemoveReq.eventIdList = eventListToDeleteFromServer
        msgEventRemoveReq.deleteLevel = eventDeleteLevel

        mGtwHandler.sendMessage(msgEventRemoveReq)
        return msgEventRemoveReq.exchangeId
    }

    private fun updateEventFollowup(event: Event) {
        // Only follow-ups of SDS update anything: the delivery counters of the original SDS row
        // named by followUpOfEventId are rewritten and FOLLOWUP is notified.
        if (event.followUpEventType == EventType.SDS) {
            mDbAdapter.updateSDS(
                event.followUpOfEventId,
                event.followUpEventDestinationNumber,
                event.followUpEventReceivedNumber,
                event.followUpEventReadNumber
            )
            notify(LocalEvent.FOLLOWUP, event)
        }
    }

    /**
     * Returns the in-memory survey that received the terminated event, or null when the event is
     * of another type or no survey has its surveyId; callers then create a Survey themselves.
     */
    private fun updateSurvey(event: Event) : Survey? {
        var returned: Survey? = null
        if (event.type == EventType.SURVEY_TERMINATED) {
            val survey = mSurveyList.firstOrNull { it.eventId() == event.surveyId }
            survey?.let {
                it.onSurveyTerminatedEventReceived(event)
                returned = it
            }
        }
        return returned
    }

    /**
     * Returns true only when the answer was attached to a loaded survey; otherwise the answer
     * stays only as a database row, and loadSurveyData attaches it once its survey is in the list.
     */
    private fun updateSurveyAnswer(event: Event): Boolean {
        if (event.type == EventType.SURVEY_ANSWER) {
            val survey = mSurveyList.firstOrNull { it.eventId() == event.surveyId }
            if (survey != null) {
                survey.addSurveyAnswer(event)
                return true
            }
            return false
        }
        return false
    }

    /**
     *
     * Public methods
     *
     */

    fun cancelMessage(localId: Int) {
        // Local only: no message reaches the server. Listeners get CANCELLED before the entry is
        // dropped, and a later response for this local id no longer finds it.
        pendingMessages.find {
            it.eventLocalId == localId
        }?.also { sds ->
            sds.status = SendingStatus.CANCELLED
            notify(LocalEvent.SDS_STATUS_CHANGED, sds)
            pendingMessages.remove(sds)
        }
    }

    /**
     * Wipes stored events, the media directory and all download contexts, then sends CLEARED.
     */
    fun deleteAll() {
        mDbAdapter.deleteAll()
        mMediaHandler.deleteMediaDir()
        mMediaHandler.destroyAllDownloadContexts()
        notify(LocalEvent.CLEARED)
    }

    /**
     * Deletes the events belonging to a crisis, locally and on the server
     * @param crisisCtxId crisis identifier
     */
    fun deleteCrisisEvent(crisisCtxId: Long) {
        // Get event list from crisis id
        val eventList: List<Event> = mDbAdapter.getEventList(RelativeEventType.CRISIS_RELATIVE_EVENT, crisisCtxId, null)
        // The local deletion comes first; the server gets a copy of the id list with delete level
        // 0, and LIST_DELETED is notified even if no row was removed.
        val eventIdList = ArrayList<Long>(eventList.size)
        eventList.forEach {
            eventIdList.add(it.eventId)
        }
        deleteEvent(eventIdList)

        //Remove Events from server
        sendRemoveEventListReq(ArrayList(eventIdList), 0)
        notify(LocalEvent.LIST_DELETED, eventIdList)
    }

    /**
     * Deletes an event on the server and locally.
     * @param eventId
     * @param deleteLevel delete level sent to the server
     * @param waitForServerDeletion if true, the local deletion is done once the server has answered
     */
    fun deleteEvent(eventId: Long, deleteLevel: Byte, waitForServerDeletion: Boolean) {
        // With waitForServerDeletion true the ids are parked under the request's exchange id and
        // removed in onMsgEventRemoveResp; either way LIST_DELETED is notified immediately.
        val eventIdList = ArrayList<Long>().apply { add(eventId) }

        val exchangeId = sendRemoveEventListReq(eventIdList, deleteLevel)
        if (waitForServerDeletion) {
            mWaitForEventServerDeletionList[exchangeId] = eventIdList
        } else {
            deleteEvent(listOf(eventId))
        }
        notify(LocalEvent.LIST_DELETED, eventIdList)
    }

    /**
     * Local events deleting queries
     */
    fun deleteSOSEvent(sosCtxId: Long) {
        // Same steps as deleteCrisisEvent for an SOS context, plus dropping all download contexts.
        val eventList = mDbAdapter.getEventList(RelativeEventType.ALERT_RELATIVE_EVENT, sosCtxId,null)
        val eventIdList = ArrayList<Long>(eventList.size)
        eventList.forEach {
            eventIdList.add(it.eventId)
        }
        deleteEvent(eventIdList)
        mMediaHandler.destroyAllDownloadContexts()

        sendRemoveEventListReq(
            ArrayList(eventIdList),
            0
        )
        notify(LocalEvent.LIST_DELETED, eventIdList)
    }

    /**
     * These four lookups differ only in the relative type and event type filter passed to the
     * database.
     */
    fun getAlertActionEvents(alertId: Long): List<Event> {
        return mDbAdapter.getEventList(RelativeEventType.ALERT_RELATIVE_EVENT, alertId, EventType.ACTION)
    }

    fun getAlertGuestsInvitedEvents(alertId: Long): List<Event> {
        return mDbAdapter.getEventList(RelativeEventType.ALERT_RELATIVE_EVENT, alertId, EventType.GUESTS_INVITED)
    }

    fun getCrisisActionEvents(crisisId: Long): List<Event> {
        return mDbAdapter.getEventList(RelativeEventType.CRISIS_RELATIVE_EVENT, crisisId, EventType.ACTION)
    }

    fun getCrisisGuestsInvitedEvents(crisisId: Long): List<Event> {
        return mDbAdapter.getEventList(RelativeEventType.CRISIS_RELATIVE_EVENT, crisisId, EventType.GUESTS_INVITED)
    }

    /**
     * Served from the in-memory survey list, not the database.
     */
    fun getCrisisSurvey(crisisId: Long, eventId: Long): Survey? {
        return mSurveyList.firstOrNull{ it.crisisCtxId() == crisisId && it.eventId() == eventId }
    }

    fun getCrisisSurveyList(crisisId: Long): List<Survey> {
        return mSurveyList.filter { it.crisisCtxId() == crisisId }
    }

    fun getEvent(eventId: Long): Event? {
        return mDbAdapter.getEvent(eventId)
    }

    fun getEvents(eventType: EventType?): List<Event> {
        return mDbAdapter.getEventList(eventType)
    }

    /**
     * Among surveys of this crisis and action, returns the one with the latest eventDateTime, or
     * null if none match.
     */
    fun getLatestCrisisSurveyByActionId(crisisId: Long, actionId: Int): Survey? {
        val surveyList: List<Survey> = mSurveyList.filter { it.crisisCtxId() == crisisId && it.actionId() == actionId }
        return surveyList.maxByOrNull { it.eventDateTime() }
    }

    fun getNextNoMoreValidEventsDateTime(): Long {
        return mDbAdapter.getNextExpiredEventDateTime()
    }

    fun getNumberOfUnreadCrisisMessages(crisisId: Long): Int {
        // Uses the same 0L filter the mark...MessagesRead methods use to pick messages; a
        // readDateTime of 0 is what insertEvent treats as unread.
        val sdsList: List<SDS> = mDbAdapter.getSDSList(RelativeEventType.CRISIS_RELATIVE_EVENT, crisisId, 0L)
        return sdsList.size
    }

    fun getSds(eventId: Long): SDS? {
        return mDbAdapter.getSDS(eventId)
    }

    fun getSdsFromChannelRuleId(channelRuleId: Int): List<SDS> {
        return mDbAdapter.getSDSList(RelativeEventType.CHANNEL_RULE_RELATIVE_EVENT, channelRuleId.toLong(), null)
    }

    fun getSdsFromCrisisId(crisisId: Long): List<SDS> {
        return mDbAdapter.getSDSList(RelativeEventType.CRISIS_RELATIVE_EVENT, crisisId, null)
    }

    fun getSdsFromSosAlertId(alertId: Long): List<SDS> {
        // Pending alert SDS are not in the database yet, so they are merged in by alert id; the
        // result is sorted newest first by eventDateTime.
        val sdsList: MutableList<SDS> = mDbAdapter.getSDSList(RelativeEventType.ALERT_RELATIVE_EVENT, alertId, null)
        sdsList.addAll(pendingMessages.filter { it.relativeEventId == alertId }) // also add the pending ones
        return sdsList.sortedByDescending { it.eventDateTime }
    }

    fun markActionsAsSeen(relativeEventType: RelativeEventType, relativeEventId: Long) {
        // Only the local read date changes; nothing is sent to the server.
        mDbAdapter.updateActionEventReadDateTime(relativeEventType, relativeEventId, System.currentTimeMillis())
    }

    fun markAlertMessagesRead(alertId: Long) {
        VeldaLiaLog.i("markAlertMessagesRead - Marking All Messages of the alertId : $alertId as read")

        // The unread list is read before the bulk update below; afterwards the same 0L query would
        // return nothing and no acknowledgements could be sent.
        val allSDSList = mDbAdapter.getSDSList(RelativeEventType.ALERT_RELATIVE_EVENT, alertId, 0L)

        // Send a read notification that each of the SDS have been read
        val eventIdList = ArrayList<Long>(allSDSList.size)
        allSDSList.forEach { sds -> eventIdList.add(sds.eventId) }

        // Declare all the SDS as read in the database
        mDbAdapter.updateSDSReadDateTime(RelativeEventType.ALERT_RELATIVE_EVENT, alertId, System.currentTimeMillis())

        eventIdList.forEach { eventId ->
            acknowledgeEventRead(eventId)
        }
        // A default-constructed SDS is sent only as a refresh signal for SDS listeners.
        notify(LocalEvent.SDS_RECEIVED, SDS())
    }

    fun markChannelMessagesRead(channelRuleId: Int) {
        VeldaLiaLog.i("markChannelMessagesRead - Marking All Messages of the channelRule : $channelRuleId as read")

        // Same steps as markAlertMessagesRead, keyed by the channel rule id widened to Long.
        val allSDSList = mDbAdapter.getSDSList(RelativeEventType.CHANNEL_RULE_RELATIVE_EVENT, channelRuleId.toLong(), 0L)

        // Send a read notification that each of the SDS have been read
        val eventIdList = ArrayList<Long>(allSDSList.size)
        allSDSList.forEach { sds -> eventIdList.add(sds.eventId) }

        // Declare all the SDS as read in the database
        mDbAdapter.updateSDSReadDateTime(RelativeEventType.CHANNEL_RULE_RELATIVE_EVENT, channelRuleId.toLong(), System.currentTimeMillis())

        eventIdList.forEach { eventId ->
            acknowledgeEventRead(eventId)
        }
        notify(LocalEvent.SDS_RECEIVED, SDS())
    }

    fun markCrisisMessagesRead(crisisId: Long) {
        VeldaLiaLog.i("markCrisisMessagesRead - Marking All Messages of the crisisId : $crisisId as read")

        // Same steps as markAlertMessagesRead, keyed by crisis id.
        val allSDSList = mDbAdapter.getSDSList(RelativeEventType.CRISIS_RELATIVE_EVENT, crisisId, 0L)

        // Send a read notification that each of the SDS have been read
        val eventIdList = ArrayList<Long>(allSDSList.size)
        allSDSList.forEach { sds -> eventIdList.add(sds.eventId) }

        // Declare all the SDS as read in the database
        mDbAdapter.updateSDSReadDateTime(RelativeEventType.CRISIS_RELATIVE_EVENT, crisisId, System.currentTimeMillis())

        eventIdList.forEach { eventId ->
            acknowledgeEventRead(eventId)
        }
        notify(LocalEvent.SDS_RECEIVED, SDS())
    }

    fun markEventAsRead(eventId: Long) {
        VeldaLiaLog.i("markEventAsRead - eventId : $eventId")
        // Local read date first, then one acknowledgement to the server.
        mDbAdapter.updateEventReadDateTime(eventId, System.currentTimeMillis())
        acknowledgeEventRead(eventId)
    }

    override fun onGtwMessageReceived(msg: GatewayClientMessage) {
        // Message types not listed here are ignored.
        when(msg) {
            is MsgEventNotifInd2 -> onMsgEventNotifInd(msg)
            is MsgEventListResp2 -> {
                // The state handler hears about the page before onMsgEventListResp can call
                // localEventManagerIsReady.
                mSystemStateHandler.onMsgEventListRespReceived()
                onMsgEventListResp(msg)
            }
            is MsgSDSResp -> onMsgEventSDSResp(msg)
            is MsgSurveyAnswerInd -> onMsgSurveyAnswerInd(msg)
            is MsgSurveyReportInd -> onMsgSurveyReportInd(msg)
            is MsgSurveyMissingAnswerResp -> onMsgSurveyMissingAnswerResp(msg)
            is MsgEventRemoveResp -> onMsgEventRemoveResp(msg)
        }
    }

    override fun onGtwStatusChanged(status: GatewayClientManager.GatewayClientStatus) {
        super<IGatewayClientListener>.onGtwStatusChanged(status)
    }

    /**
     * Drives the startup sequence; states other than the three below are only logged.
     */
    override fun onSystemStatusChanged(systemState: SystemState) {
        VeldaLiaLog.d("onSystemStatusChanged $systemState")
        if (systemState == SystemState.DownloadingSecurityRules)
        {
            // Retrieving last event id before downloading events
            mLastEventIdBeforeDownloadingEvents = mDbAdapter.getLastEventId()
            VeldaLiaLog.d("onSystemStatusChanged DownloadingSecurityRules mLastEventIdBeforeDownloadingEvents $mLastEventIdBeforeDownloadingEvents")
        }
        else if (systemState == SystemState.DownloadingEvents)
        {
            // May declare readiness at once when the stored last id already reaches the last event
            // to download.
            requestEventList(mLastEventIdBeforeDownloadingEvents, mSystemStateHandler.getLastEventToDownload())

            // mSurveyList lives in the companion, so once filled it is not reloaded on later
            // DownloadingEvents transitions.
            if (mSurveyList.isEmpty())
            {
                // Add survey data into survey list.
                val currentUserId = VeldaLiaSettingsProxy.userId()
                loadSurveyData(currentUserId)
            }
        }
        else if (systemState == SystemState.Ready)
        {
            // The purge runs first so the next expiry date below comes from the events that
            // remain.
            purgeNoMoreValidEvents()

            // get next expiration event date and schedule the next purge
            PurgeInvalidEventsWorker.scheduleNextPurgeIfNeeded(getNextNoMoreValidEventsDateTime())
        }
    }

    fun purgeNoMoreValidEvents() {
        VeldaLiaLog.d("BEGIN - purgeNoMoreValidEvents")
        // Collects ids of events the database reports as expired; an empty list deletes nothing
        // and skips both steps below.
        val expiredEventList = mDbAdapter.getExpiredEvent()
        val eventIdList = ArrayList<Long>()
        for (event in expiredEventList) {
            eventIdList.add(event.eventId)
        }

        if (deleteEvent(eventIdList)) {

            // clear download application context for expired media
            mMediaHandler.destroyAllDownloadContexts()

            // notify that some event have been deleted
            notify(LocalEvent.LIST_DELETED, eventIdList)
        }
        VeldaLiaLog.d("END - purgeNoMoreValidEvents")
    }

    fun sendAlertMessage(sds: SDS) {
        // Fills in the alert fields before sending; 6 is the sdsType used for every alert message
        // sent from here.
        sds.relativeEventType = RelativeEventType.ALERT_RELATIVE_EVENT
        sds.originatorId = VeldaLiaSettingsProxy.userId()
        sds.sdsType = 6
        sendAlertMessage(listOf(sds))
        // Listeners get the outgoing SDS right away, already in SENDING state and listed in
        // pendingMessages.
        notify(LocalEvent.SDS_RECEIVED, sds)
    }

    fun sendAnswerToSurvey(eventId: Long, answerId: Byte, location: Location?, comment: String?) {
        var answerLocationDateTime: Long = 0

        // The companion counter gives each answer a new local id; it starts at 0 again in each
        // process.
        mSurveyAnswerLocalId += 1

        val msgSurvAnswerReq = MsgSurveyAnswerReq()

        answerLocationDateTime = Calendar.getInstance().getTime().time
        val attrLocation = AttrLocation()
        attrLocation.setLocation(location)
        msgSurvAnswerReq.surveyCtxId(eventId)
        msgSurvAnswerReq.answerLocalId(mSurveyAnswerLocalId)
        msgSurvAnswerReq.answerDateTime(answerLocationDateTime)
        msgSurvAnswerReq.answerItem(answerId)
        msgSurvAnswerReq.answerLocation(attrLocation)
        msgSurvAnswerReq.answerComment(comment)

        mGtwHandler.sendMessage(msgSurvAnswerReq)
    }

    /**
     * Function call when the user want to send an sds message from the application
     * @param sds SDS to send
     * @param mediaId optional media id sent along the SDS
     * @return the result of sending the request
     */
    fun sendChannelMessage(sds: SDS, mediaId: Long?): Boolean {
        // Channel messages are not added to pendingMessages, so their status is not tracked here;
        // the return value is whatever sendMessage reports.
        VeldaLiaLog.d(::sendChannelMessage, sds, mediaId.toString())

        val msgSdsReq = MsgSDSReq()
        msgSdsReq.sdsLocalId(sds.eventLocalId)
        msgSdsReq.nature(sds.nature.value)
        msgSdsReq.sdsContent(sds.message)
        // relativeEventId is narrowed with toInt, so values outside the Int range wrap.
        msgSdsReq.channelRuleId(sds.relativeEventId.toInt())
        msgSdsReq.sdsType(sds.sdsType)
        msgSdsReq.sdsDateTime(sds.eventDateTime)
        msgSdsReq.destinator = sds.destinatorId

        mediaId?.also {
            val idList = ArrayList<Long>()
            idList.add(mediaId)
            msgSdsReq.attachedMedias(idList)
        }

        val msgSent = mGtwHandler.sendMessage(msgSdsReq)

        return msgSent
    }

    /**
     * Function call when the user want to send an crisis sds message from the application
     * @param sds SDS to send
     * @param mediaFileUploadInfo optional media info sent along the SDS
     * @return the result of sending the request
     */
    fun sendCrisisMessage(sds: SDS, mediaFileUploadInfo: MediaFileUploadInfo?): Boolean {
        // Sets no nature, unlike sendChannelMessage; with media info present the attached list
        // holds its mediaId, or is empty when that id is null.
        val msg = MsgSDSReq()
        msg.crisisCtxId(sds.relativeEventId)
        msg.sdsLocalId(sds.eventLocalId)
        msg.sdsContent(sds.message)
        msg.sdsType(sds.sdsType)
        msg.sdsDateTime(sds.eventDateTime)
        msg.destinator = sds.destinatorId

        mediaFileUploadInfo?.also {
            val idList = ArrayList<Long>()
            it.mediaId?.let(idList::add)
            msg.attachedMedias(idList)
        }

        VeldaLiaLog.i("Sending crisis SDS. local ID: ${msg.sdsLocalId()}, type ${msg.sdsType()}, datetime: ${msg.sdsDateTime()}, content: \"${msg.sdsContent()}\"")

        return mGtwHandler.sendMessage(msg)
    }

    fun sendCrisisMessage(content: String, localId: Int, crisisCtxId: Long, type: Byte): Boolean {
        // Builds a crisis SDS from raw values, stamped with the current time and sent without
        // destinator or media.
        val msg = MsgSDSReq()
        msg.crisisCtxId(crisisCtxId)
        msg.sdsLocalId(localId)
        msg.sdsContent(content)
        msg.sdsType(type.toInt())
        msg.sdsDateTime(Date().time)

        VeldaLiaLog.i("Sending crisis SDS. local ID: ${msg.sdsLocalId()}, type ${msg.sdsType()}, datetime: ${msg.sdsDateTime()}, content: \"${msg.sdsContent()}\"")

        return mGtwHandler.sendMessage(msg)
    }

    fun sendMsgSurveyAnswerConf(msg: MsgSurveyAnswerConf) {
        // Pass-through: the caller builds the message.
        mGtwHandler.sendMessage(msg)
    }

    fun sendMsgSurveyMissingAnswerReq(msg: MsgSurveyMissingAnswerReq) {
        mGtwHandler.sendMessage(msg)
    }

    fun startCrisisSurvey(crisisCtxId: Long, actionId: Int, maxDuration: Int, surveyDefinition: String?): Int {
        // The returned local id lets callers match the survey later; nothing is added to
        // mSurveyList here, since surveys only enter it through insertEvent or loadSurveyData.
        mSurveyStartLocalId += 1

        val msg = MsgSurveyStartReq()
        msg.surveyLocalId(mSurveyStartLocalId)
        msg.surveyDateTime(Calendar.getInstance().getTime().time)
        msg.surveyType(2)
        msg.crisisCtxId(crisisCtxId)
        msg.actionId(actionId)
        msg.maxDurationInSec(maxDuration)
        msg.surveyDefinition(surveyDefinition)

        mGtwHandler.sendMessage(msg)

        return mSurveyStartLocalId
    }

    fun stopSurvey(eventId: Long) {
        // Only sends the request; the local survey changes when the SURVEY_TERMINATED event
        // arrives through insertEvent.
        val msg = MsgSurveyStopReq()
        msg.eventId(eventId)
        mGtwHandler.sendMessage(msg)
    }

    fun updateEvent(eventId: Long, eventAttachmentId: Long, mediaFileSize: Int) {
        mDbAdapter.updateEvent(eventId, eventAttachmentId, mediaFileSize)
    }

    fun getEvents(eventType: EventType, relativeEventType: RelativeEventType):List<Event> {
        // Filters by event type and relative type without a relative event id.
        return mDbAdapter.getEventList(eventType, relativeEventType)
    }

    fun getEvents(eventType: EventType?, relativeEventType: RelativeEventType, relativeEventId: Long): List<Event> {
        // The database call takes the relative type and id first, then the optional event type.
        return mDbAdapter.getEventList(relativeEventType, relativeEventId, eventType)
    }

    /**
     * Sends each SDS as its own request tied to the SOS context in relativeEventId, with any
     * answers and reply-to attached.
     */
    private fun sendAlertMessage(sdsList: List<SDS>) {
        for (sds in sdsList) {
            sds.status = SendingStatus.SENDING
            val msgSDSReq = MsgSDSReq()
            msgSDSReq.sosCtxId(sds.relativeEventId)
            msgSDSReq.sdsLocalId(sds.eventLocalId)
            msgSDSReq.sdsContent(sds.message)
            msgSDSReq.sdsType(sds.sdsType)
            msgSDSReq.sdsDateTime(sds.eventDateTime)
            //Add answers in the attribute
            val answers =  ArrayList<AttrAnswer>()
            if (!sds.answerList.isEmpty()) {
                // Each answer entry is destructured as id, text and value, in that component
                // order.
                for ((answerId, answerText, answerValue) in sds.answerList) {
                    answers.add(
                        AttrAnswer(
                            answerId,
                            AttrWString(answerText),
                            AttrString(answerValue)
                    ))
                }
            }
            msgSDSReq.answers(answers)
            // A reply-to id of 0 means the message answers nothing, so the attribute is left out.
            if (sds.sdsReplyTo.id != 0L)
            {
                msgSDSReq.sdsReplyTo(
                    AttrSDSReplyTo(
                        sds.sdsReplyTo.id,
                        AttrWString(sds.sdsReplyTo.content)
                    ))
            }

            // Added before the send so the entry is in place when a response or the echoed event
            // is matched against it.
            pendingMessages.add(sds)

            mGtwHandler.sendMessage(msgSDSReq)
        }
    }

    /**
     * Returns true if at least one row was deleted: for ids 7 and 8 where only 7 is stored, the
     * result is true.
     */
    private fun deleteEvent(eventIdList: List<Long>): Boolean {
        var ret = false
        eventIdList.forEach() {
            // Delete the media files associated to the event
            deleteMediaFromEvent(it)
            if (mDbAdapter.deleteEvent(it)) {
                ret = true
            }
        }
        return ret
    }

    /**
     * State here is shared by all instances and kept for the life of the process.
     */
    companion object {
        @Volatile
        private var mInstance: LocalEventManager? = null

        private var mSurveyAnswerLocalId = 0
        private var mSurveyStartLocalId = 0
        private val mSurveyList: MutableList<Survey> = ArrayList()
        /**
         * Maps the exchange id of a remove request to the event ids that will be deleted locally
         * once the server confirms.
         */
        private val mWaitForEventServerDeletionList: MutableMap<Int, MutableList<Long>> = HashMap()

        @JvmStatic
        val isInstantiated: Boolean
            get() = mInstance != null

        /**
         * The lock makes concurrent first calls create one instance; later calls just return it.
         */
        @JvmStatic
        @Synchronized
        fun get(): LocalEventManager {
            if (mInstance == null) instantiate()
            return mInstance!!
        }

        @JvmStatic
        fun instantiate() {
            // Assigns mInstance before init runs, which lets init register mInstance as the
            // gateway callback.
            if (mInstance == null) {
                mInstance = LocalEventManager()
                mInstance?.init()
            }
        }
    }
}
