/*
 * Bridges callers to the LocalEventManager singleton: query and command methods forward straight
 * to LocalEventManager.get(), while notifications come back through fireEvent, which posts a
 * Message whose what is a LocalEvent ordinal, and handleMessage, which unpacks it and calls the
 * mapped ILocalEventListener. Callers map a listener with mapCallbackInterface and call
 * registerHandler to attach this handler to the manager; deregisterHandler clears the listener and
 * unregisters. Events fired while no listener is mapped are discarded, not queued.
 */
package com.veldalia.localeventmgr

import A.AppLogger

import android.location.Location
import android.os.Message

import com.veldalia.base.HandlerBase
import com.veldalia.gtwinterface.messages.event.MsgSDSResp
import com.veldalia.localeventmgr.events.Event
import com.veldalia.localeventmgr.events.SDS
import com.veldalia.mediamgr.MediaFileUploadInfo

class LocalEventHandler : HandlerBase() {
    /**
     * Listener that handleMessage dispatches to; while it is null, fireEvent drops events and
     * handleMessage ignores messages already queued.
     */
    private var mCbkInterface: ILocalEventListener? = null

    fun cancelMessage(localId: Int) {
        LocalEventManager.get().cancelMessage(localId)
    }

    fun deleteAll() {
        LocalEventManager.get().deleteAll()
    }

    fun deleteCrisisEvent(crisisCtxId: Long) {
        LocalEventManager.get().deleteCrisisEvent(crisisCtxId)
    }

    fun deleteEvent(eventId: Long, deleteLevel: Byte, waitForServerDeletion: Boolean) {
        LocalEventManager.get().deleteEvent(eventId, deleteLevel, waitForServerDeletion)
    }

    fun deleteSOSEvent(sosCtxId: Long) {
        LocalEventManager.get().deleteSOSEvent(sosCtxId)
    }

    override fun deregisterHandler() {
        // Clearing the listener first makes handleMessage's null check skip any message still
        // queued.
        mCbkInterface = null
        LocalEventManager.get().unregisterHandler(this)
    }

    /**
     * Packs param1 into obj and param2/param3 into arg1/arg2; handleMessage reads only what and
     * obj, so the two ints reach no listener. eventEnum must be a LocalEvent ordinal, otherwise
     * handleMessage logs it as unknown.
     */
    override fun fireEvent(eventEnum: Int, param1: Any?, param2: Int, param3: Int) {
        if(mCbkInterface != null) {
            val msg = obtainMessage(eventEnum, param2, param3, param1)
            // Queuing the message means the listener runs later in handleMessage, not inside
            // fireEvent.
            sendMessage(msg)
        }
    }

    fun getAlertActionEvents(sosCtxId: Long): List<Event> {
        return LocalEventManager.get().getAlertActionEvents(sosCtxId)
    }

    fun getCrisisActionEvents(crisisId: Long): List<Event> {
        return LocalEventManager.get().getCrisisActionEvents(crisisId)
    }

    fun getCrisisGuestsInvitedEvents(crisisId: Long): List<Event> {
        return LocalEventManager.get().getCrisisGuestsInvitedEvents(crisisId)
    }

    /**
     * The nullable result from the manager is passed through unchanged.
     */
    fun getCrisisSurvey(crisisId: Long, eventId: Long): Survey? {
        return LocalEventManager.get().getCrisisSurvey(crisisId, eventId)
    }

    fun getCrisisSurveyList(crisisId: Long): List<Survey> {
        return LocalEventManager.get().getCrisisSurveyList(crisisId)
    }

    fun getCurrentAlertMessages(sosCtxId: Long): List<SDS> {
        return LocalEventManager.get().getSdsFromSosAlertId(sosCtxId)
    }

    fun getCurrentCrisisMessages(mCtxId: Long): List<SDS> {
        return LocalEventManager.get().getSdsFromCrisisId(mCtxId)
    }

    fun getEvent(evtId: Long): Event? {
        return LocalEventManager.get().getEvent(evtId)
    }

    fun getEvents(eventType: Event.EventType): List<Event> {
        return LocalEventManager.get().getEvents(eventType)
    }

    fun getEvents(
        eventType: Event.EventType,
        relativeEventType: Event.RelativeEventType
    ): List<Event> {
        return LocalEventManager.get().getEvents(eventType, relativeEventType)
    }

    /**
     * Unlike the other overloads, eventType may be null here and is forwarded as null.
     */
    fun getEvents(
        eventType: Event.EventType?,
        relativeEventType: Event.RelativeEventType,
        relativeEventId: Long
    ): List<Event> {
        return LocalEventManager.get().getEvents(eventType, relativeEventType, relativeEventId)
    }

    fun getNumberOfUnreadCrisisMessages(crisisId: Long): Int {
        return LocalEventManager.get().getNumberOfUnreadCrisisMessages(crisisId)
    }

    fun getSDS(evtId: Long): SDS? {
        return LocalEventManager.get().getSds(evtId)
    }

    fun getSdsFromChannelRuleId(ruleId: Int): List<SDS> {
        return LocalEventManager.get().getSdsFromChannelRuleId(ruleId)
    }

    fun getSosGuestsInvitedEvents(sosId: Long): List<Event> {
        return LocalEventManager.get().getAlertGuestsInvitedEvents(sosId)
    }

    /**
     * The listener is checked again because it may have been cleared after the message was posted.
     * Each case casts obj to the type that the matching fireEvent caller must have passed; a
     * mismatched type throws ClassCastException here.
     */
    override fun handleMessage(message: Message) {
        super.handleMessage(message)
        if(mCbkInterface != null) {
            val type = message.what
            when(type) {
                LocalEvent.EVENT_RECEIVED.ordinal -> {
                    mCbkInterface!!.onEventNotification(message.obj as Event)
                }
                LocalEvent.FOLLOWUP.ordinal -> {
                    mCbkInterface!!.onEventFollowup(message.obj as Event)
                }
                LocalEvent.MSG_SDS_RESP.ordinal -> {
                    mCbkInterface!!.onMsgSDSResp(message.obj as MsgSDSResp)
                }
                LocalEvent.SDS_RECEIVED.ordinal -> {
                    mCbkInterface!!.onSDSNotification(message.obj as SDS)
                }
                LocalEvent.SURVEY_ANSWERS_RECEIVED.ordinal -> {
                    mCbkInterface!!.onNewSurveyAnswersReceived(message.obj as Long)
                }
                LocalEvent.LIST_DELETED.ordinal -> {
                    // Unchecked cast: the element type is not verified, so a list of non-Long
                    // values fails only when the listener reads it.
                    mCbkInterface!!.onEventListDeleted(message.obj as List<Long>)
                }
                LocalEvent.SDS_STATUS_CHANGED.ordinal -> {
                    mCbkInterface!!.onSDSStatusChanged(message.obj as SDS)
                }
                // CLEARED goes to the no-argument overload, while LIST_DELETED passes the deleted
                // ids.
                LocalEvent.CLEARED.ordinal -> {
                    mCbkInterface!!.onEventListDeleted()
                }
                else -> {
                    AppLogger.e("handleMessage - The event type is unknown (value : ", message.what, " )")
                }
            }
        }
    }

    /**
     * Only sets the listener; registration with the manager is separate and is done by
     * registerHandler.
     */
    fun mapCallbackInterface(cbkInt: ILocalEventListener) {
        mCbkInterface = cbkInt
    }

    fun markActionsAsSeen(relativeEventType: Event.RelativeEventType, relativeEventId: Long) {
        LocalEventManager.get().markActionsAsSeen(relativeEventType, relativeEventId)
    }

    fun markEventAsRead(eventId: Long) {
        LocalEventManager.get().markEventAsRead(eventId)
    }

    fun markMessagesAsReadFromChannelRule(mId: Int) {
        LocalEventManager.get().markChannelMessagesRead(mId)
    }

    fun markMessagesAsReadFromCrisisCtxId(crisisCtxId: Long) {
        LocalEventManager.get().markCrisisMessagesRead(crisisCtxId)
    }

    override fun registerHandler() {
        LocalEventManager.get().registerHandler(this)
    }

    fun sendAlertMessage(sds: SDS) {
        // Same path as sendAlertMessageWithAnswers; both end in
        // LocalEventManager.sendAlertMessage.
        sendAlertMessageWithAnswers(sds)
    }

    fun sendAlertMessageWithAnswers(sds: SDS) {
        LocalEventManager.get().sendAlertMessage(sds)
    }

    fun sendAnswerToSurvey(
        eventId: Long,
        answerId: Byte,
        location: Location?,
        comment: String?
    ) {
        LocalEventManager.get().sendAnswerToSurvey(
            eventId,
            answerId,
            location,
            comment
        )
    }

    fun sendChannelMessage(sds: SDS, mediaId: Long?): Boolean {
        return LocalEventManager.get().sendChannelMessage(sds, mediaId)
    }

    fun sendCrisisBroadcastMessage(content: String, localId: Int, crisisCtxId: Long): Boolean {
        // Sends raw content through the manager's four-argument sendCrisisMessage overload, with a
        // fixed final argument of 2, unlike sendCrisisMessage below, which takes a prepared SDS;
        // the manager's Boolean is returned as is.
        return LocalEventManager.get().sendCrisisMessage(
            content,
            localId,
            crisisCtxId,
            2
        )
    }

    fun sendCrisisMessage(sds: SDS, mediaFileUploadInfo: MediaFileUploadInfo?): Boolean {
        return LocalEventManager.get().sendCrisisMessage(sds, mediaFileUploadInfo)
    }

    fun startCrisisSurvey(
        crisisCtxId: Long, actionId: Int, maxDuration: Int,
        surveyDefinition: String?
    ): Int {
        return LocalEventManager.get().startCrisisSurvey(
            crisisCtxId,
            actionId,
            maxDuration,
            surveyDefinition
        )
    }

    fun stopSurvey(eventId: Long) {
        LocalEventManager.get().stopSurvey(eventId)
    }

    fun updateEvent(evtId: Long, eventAttachmentId: Long, mediaFileSize: Int) {
        LocalEventManager.get().updateEvent(evtId, eventAttachmentId, mediaFileSize)
    }

    /**
     * The ordinals serve as Message.what codes between fireEvent and handleMessage, so reordering
     * or inserting constants changes the codes that senders must use.
     */
    enum class LocalEvent {
        EVENT_RECEIVED,
        MSG_SDS_RESP,
        SDS_RECEIVED,
        FOLLOWUP,
        SURVEY_ANSWERS_RECEIVED,
        LIST_DELETED,
        SDS_STATUS_CHANGED,
        CLEARED
    }
}
