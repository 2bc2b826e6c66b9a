/*
 * Bridges one ICrisisListener and the CrisisManager singleton in both directions. Events reach
 * fireEvent as an Int code, an optional payload and two Int arguments. They are posted as a
 * Message to this Handler's thread, where handleMessage unpacks them into listener callbacks
 * according to the SecurityPlanEvent ordinal. Requests go the other way: each public method hands
 * its arguments to CrisisManager and passes back its result. registerHandler hands this handler to
 * CrisisManager, and a listener must be set through mapCallbackInterface, or fireEvent discards
 * every event.
 */
package com.veldalia.crisismgr

import A.AppLogger

import io.reactivex.Single

import android.os.Message

import com.veldalia.base.HandlerBase
import com.veldalia.gtwinterface.messages.ActionResult
import com.veldalia.gtwinterface.messages.crisis.MsgCrisisStartResp
import com.veldalia.localeventmgr.ActionStatus
import com.veldalia.localeventmgr.events.Event
import com.veldalia.localeventmgr.events.SDS
import com.veldalia.mediamgr.MediaFileUploadInfo
import com.veldalia.security_plan.FollowUpField
import com.veldalia.security_plan.Guest
import com.veldalia.security_plan.action.ActionBroadcastEmailParams
import com.veldalia.security_plan.action.ActionBroadcastSmsParams
import com.veldalia.security_plan.action.ActionInviteGuestsParams
import com.veldalia.security_plan.action.ActionSendEmailParams
import com.veldalia.security_plan.action.ActionSendSmsParams

class CrisisHandler : HandlerBase() {

    /**
     * Each value's ordinal is the Message.what code matched in handleMessage, so adding or
     * reordering values changes which code maps to which callback.
     */
    enum class SecurityPlanEvent {
        DOWNLOADING,
        STATUS_CHANGED,
        ACTION_EVENT,
        ACTION_RESP,
        INVITE_GROUP_RESP,
        HTTP_CALL_RESP,
        FOLLOW_UP_REPORT_CHANGED,
        SDS_CHANGED,
        LIST_CHANGED,
    }

    companion object {
        /**
         * These are plain Int role codes; nothing in this class checks that a role argument is one
         * of them.
         */
        const val INVITE_ROLE_DESTINATION : Int = 0
        const val INVITE_ROLE_SOURCE : Int = 1
    }

    private var mCbkInterface : ICrisisListener? = null

    /**
     * The listener is cleared before unregistering, so any message already queued reaches no
     * callback.
     */
    override fun deregisterHandler() {
        mCbkInterface = null
        CrisisManager.get().unregisterHandler(this)
    }

    override fun fireEvent(eventType: Int, obj : Any?, arg1: Int, arg2: Int) {
        // With no listener mapped, the event is discarded rather than posted.
        if( mCbkInterface != null ) {
            // obtainMessage takes a Message from the shared pool with what, arg1, arg2 and obj set
            // in one call.
            val msg = obtainMessage(eventType, arg1, arg2, obj)
            sendMessage(msg)
        }
    }

    override fun handleMessage(message: Message) {
        super.handleMessage(message)
        mCbkInterface?.run {
            when (message.what) {
                SecurityPlanEvent.STATUS_CHANGED.ordinal -> {
                    // The payload is (state, id). The casts do not check the type arguments, so a
                    // wrong element type fails with ClassCastException at pair.first or
                    // pair.second.
                    val pair: Pair<Byte, Long> = message.obj as Pair<Byte, Long>
                    val newState: Byte = pair.first
                    val id: Long = pair.second
                    onCrisisStatusChanged(newState, id)
                }
                SecurityPlanEvent.ACTION_EVENT.ordinal -> {
                    // Unlike STATUS_CHANGED, the id comes first here, paired with the Event.
                    val pair: Pair<Long, Event> = message.obj as Pair<Long, Event>
                    val id: Long = pair.first
                    val event: Event = pair.second
                    onCrisisActionEvent(id, event)
                }
                SecurityPlanEvent.ACTION_RESP.ordinal -> {
                    val pair: Pair<Long, ActionResult> = message.obj as Pair<Long, ActionResult>
                    val id: Long = pair.first
                    // arg1 and arg2 carry the event id and item id, and obj pairs the id with the
                    // ActionResult. INVITE_GROUP_RESP and HTTP_CALL_RESP use the same layout.
                    val eventId = message.arg1
                    val itemId = message.arg2
                    val result: ActionResult = pair.second
                    onCrisisActionResp(id, eventId, itemId, result)
                }
                SecurityPlanEvent.INVITE_GROUP_RESP.ordinal -> {
                    val pair: Pair<Long, ActionResult> = message.obj as Pair<Long, ActionResult>
                    val id: Long = pair.first
                    val eventId = message.arg1
                    val itemId = message.arg2
                    val result: ActionResult = pair.second
                    onInviteGroupResult(id, eventId, itemId, result)
                }
                SecurityPlanEvent.HTTP_CALL_RESP.ordinal -> {
                    val pair: Pair<Long, ActionResult> = message.obj as Pair<Long, ActionResult>
                    val id: Long = pair.first
                    val eventId = message.arg1
                    val itemId = message.arg2
                    val result: ActionResult = pair.second
                    onHttpCallResult(id, eventId, itemId, result)
                }
                SecurityPlanEvent.FOLLOW_UP_REPORT_CHANGED.ordinal -> {
                    // Here obj is a bare Long id, not a Pair.
                    onCrisisNewFollowUpReportVersion(message.obj as Long)
                }
                SecurityPlanEvent.SDS_CHANGED.ordinal -> {
                    onCrisisSdsChanged(message.obj as Long)
                }
                SecurityPlanEvent.DOWNLOADING.ordinal -> {
                    // obj is a Long id, and arg1 is passed through as the second argument.
                    onCrisisDownloading(message.obj as Long, message.arg1)
                }
                SecurityPlanEvent.LIST_CHANGED.ordinal -> {
                    // No payload is read for this event.
                    onCrisisListChanged()
                }
                else -> {
                    // Unknown codes are only logged, and no callback runs.
                    AppLogger.e("handleMessage - The event type is unknown (value : ",
                        message.what, " )")
                }
            }
        }
    }

    override fun registerHandler() {
        CrisisManager.get().registerHandler(this)
    }

    /**
     * Replaces any earlier listener. Unlike the connectivity handler, this takes only a non-null
     * listener, so clearing happens only in deregisterHandler.
     */
    fun mapCallbackInterface(listener: ICrisisListener) {
        mCbkInterface = listener
    }

    /**
     * This and each method below forward their arguments unchanged to the CrisisManager singleton
     * and return its result where there is one.
     */
    fun isCrisisOngoing() : Boolean {
        return CrisisManager.get().isAnyCrisisOngoing()
    }

    fun startCrisis(
        crisisRuleId: Int,
        crisisType: Byte,
        followUpFields: List<FollowUpField>): Single<MsgCrisisStartResp>
    {
        // The Single comes straight from CrisisManager; nothing here subscribes to it or changes
        // its scheduling.
        return CrisisManager.get().startCrisis(crisisRuleId, crisisType, followUpFields)
    }

    fun startCrisisFromAction(
        crisisRuleId: Int,
        crisisType: Byte,
        sosContextId: Long,
        alertContextId: Long,
        eventId: Int) {
        // Returning the Unit result of the forwarded call is the same as just calling it.
        return CrisisManager.get().startCrisisFromAction(
            crisisRuleId, crisisType, sosContextId, alertContextId, eventId)
    }

    fun stopCrisis(id: Long) {
        CrisisManager.get().stopCrisis(id)
    }

    fun startCrisisSurvey(crisisId: Long, surveyId: Int) : Boolean {
        return CrisisManager.get().startCrisisSurvey(crisisId, surveyId)
    }

    /**
     * surveyId is a Long here, while startCrisisSurvey takes an Int.
     */
    fun stopCrisisSurvey(crisisId: Long, surveyId: Long ) {
        CrisisManager.get().stopCrisisSurvey(crisisId, surveyId)
    }

    /**
     * This sendMessage(SDS) overload is distinct from Handler.sendMessage(Message), which
     * fireEvent uses. The parameter type picks which one runs.
     */
    fun sendMessage(sds: SDS) : Boolean {
        return CrisisManager.get().sendMessage(sds)
    }

    fun sendMedia(sds: SDS, mediaFileInfo: MediaFileUploadInfo) {
        CrisisManager.get().sendMedia(sds, mediaFileInfo)
    }

    fun getCrisisList() : CrisisList {
        return CrisisManager.get().getCrisisList()
    }

    fun getCrisis(crisisId: Long) : Crisis? {
        return CrisisManager.get().getCrisis(crisisId)
    }

    fun getPendingSds(crisisId: Long): List<SDS> {
        return CrisisManager.get().getPendingSds(crisisId)
    }

    fun downloadCrisisBinFile(crisis: Crisis) {
        CrisisManager.get().downloadCrisisBinFile(crisis)
    }

    fun getGuestsAlreadyInvited(crisisId: Long, role: Int): List<Guest>  {
        return CrisisManager.get().getGuestsAlreadyInvited(crisisId, role)
    }

    fun sendTextInputAction(crisisId: Long, actionId: Int, text: String): Boolean {
       return CrisisManager.get().sendTextInputAction(crisisId, actionId, text)
    }

    fun sendSelectionFromAction(
        crisisContextId: Long,
        itemId: Int,
        answerList: ArrayList<Byte>): Boolean {
        return CrisisManager.get().sendSelectionFromAction(
            crisisContextId, itemId, answerList)
    }

    fun sendCrisisActionRequest(
        crisisCtxId: Long,
        itemId: Int,
        requestedState: ActionStatus,
        comment: String): Int {
        // Forwards to sendCrisisAction and passes back its Int result unchanged.
        return CrisisManager.get().sendCrisisAction(
            crisisCtxId, itemId, requestedState, comment)
    }

    fun sendEmail(
        crisisId: Long,
        actionId: Int,
        params: ActionSendEmailParams): Boolean {
        return CrisisManager.get().sendEmail(crisisId, actionId, params)
    }

    fun sendSms(
        crisisId: Long,
        actionId: Int,
        params: ActionSendSmsParams): Boolean {
        return CrisisManager.get().sendSms(crisisId, actionId, params)
    }

    fun sendHttpCall(
        crisisId: Long,
        actionId: Int,
        parameters: String): Boolean {
        return CrisisManager.get().sendHttpCall(crisisId, actionId, parameters)
    }

    fun broadcastEmail(
        crisisId: Long,
        actionId: Int,
        params: ActionBroadcastEmailParams): Boolean {
        return CrisisManager.get().broadcastEmail(crisisId, actionId, params)
    }

    fun broadcastSms(
        crisisId: Long,
        actionId: Int,
        params: ActionBroadcastSmsParams): Boolean {
        return CrisisManager.get().broadcastSms(crisisId, actionId, params)
    }

    fun inviteGroup(
        crisisCtxId: Long,
        actionId: Int,
        groupId: Int,
        role: Int,
        message: String): Boolean {
        return CrisisManager.get().inviteGroup(crisisCtxId, actionId, groupId, role, message)
    }

    fun inviteGuests(
        crisisId: Long,
        actionId: Int,
        params: ActionInviteGuestsParams): Boolean {
        return CrisisManager.get().inviteGuests(crisisId, actionId, params)
    }

    fun recreateCrisisMap() {
        // Forwards with no argument and no result; what gets rebuilt is decided inside
        // CrisisManager.
        CrisisManager.get().recreateCrisisMap()
    }
}
