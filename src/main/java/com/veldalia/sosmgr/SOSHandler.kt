/*
 * Gives UI code an entry point to the alert system. Its query and command methods forward to the
 * SOSManager singleton, while events come back through fireEvent. fireEvent posts a Message whose
 * what is an AlertEvent ordinal, and handleMessage later decodes it and calls the mapped
 * ISOSListener, or the image listener for images. registerHandler hands this handler to
 * SOSManager, and deregisterHandler clears the listener and unregisters it. mapCallbackInterface
 * must be called before events arrive, because fireEvent drops events while no listener is set.
 */
package com.veldalia.sosmgr

import A.AppLogger

import android.os.Message

import com.veldalia.base.HandlerBase
import com.veldalia.gtwinterface.attrs.AttrImageFrame
import com.veldalia.gtwinterface.attrs.AttrObjectId
import com.veldalia.gtwinterface.enums.AlertEndReason
import com.veldalia.localeventmgr.ActionStatus
import com.veldalia.localeventmgr.events.Event
import com.veldalia.localeventmgr.events.SDS
import com.veldalia.security_plan.Guest
import com.veldalia.security_plan.action.ActionBroadcastEmailParams
import com.veldalia.security_plan.action.ActionBroadcastSmsParams
import com.veldalia.security_plan.action.ActionInviteGuestsParams
import com.veldalia.security_plan.action.ActionReportAlertParams
import com.veldalia.security_plan.action.ActionSendEmailParams
import com.veldalia.security_plan.action.ActionSendSmsParams

class SOSHandler : HandlerBase() {

    /**
     * The ordinals serve as Message.what codes and handleMessage matches on them, so reordering or
     * inserting constants changes which callback any raw code reaches.
     */
    enum class AlertEvent {
        ALERT,
        ALERT_STATUS_CHANGED,
        SOS,
        ALERT_PROGRESS,
        SOS_SDS_RECEIVED,
        ALERT_ACTION_EVENT,
        CONNECTION_STATE_CHANGED,
        BIN_FILE_START_READING,
        BIN_FILE_STOP_READING,
        VOICE_MEMO_DOWNLOADED,
        NEW_IMAGE_RECEIVED,
        LIST_UPDATED

    }
    /**
     * These ordinals travel in arg1 of SOS messages. OngoingTerminatedSosListener compares them
     * against RECEIVED_START and RECEIVED_STOP, so reordering shifts those checks too.
     */
    enum class SosEvent {
        START,
        STOP,
        FIRST_LISTENER,
        NEW_REPORT, START_RESP, JOINED_OK, JOINED_KO,
        RECEIVED_START,
        RECEIVED_STOP,
        UNAUTHORIZED
    }
    /**
     * The single main listener. While it is null, fireEvent posts nothing and handleMessage
     * ignores messages already queued.
     */
    private var mCbkInterface : ISOSListener? = null
    /**
     * Receives only NEW_IMAGE_RECEIVED, and only when the main listener is also set, since
     * handleMessage checks that listener first.
     */
    private var mISOSImageListener : ISOSImageListener? = null

    /**
     * Clearing the listener makes messages already queued be ignored in handleMessage; SOSManager
     * is then told to drop this handler.
     */
    override fun deregisterHandler() {
        mCbkInterface = null
        SOSManager.get().unregisterHandler(this)
    }

    /**
     * handleMessage treats param1 and param2 as the high and low 32 bits of the alert context id;
     * for SOS events param1 is the SosEvent ordinal. Events that arrive before a listener is
     * mapped are lost, not delayed.
     */
    override fun fireEvent(eventEnum: Int, eventObject: Any?, param1: Int, param2: Int) {
        if (mCbkInterface != null) {
            val msg = this.obtainMessage(eventEnum, param1, param2, eventObject)
            this.sendMessage(msg)
        }
    }

    /**
     * Every query and command from here down calls SOSManager.get() with no checks of its own, so
     * behaviour on null or unknown ids is decided there.
     */
    fun getAlertContextFromId( alertCtxId : Long): AlertContext?{
        return SOSManager.get().getAlertContextFromId(alertCtxId)
    }
    fun getAlertContextOrNull( alertCtxId : Long): AlertContext?{
        return SOSManager.get().getAlertContextOrNull(alertCtxId)
    }
    fun getAlertDescriptorFromId( alertCtxId : Long) : AlertDescriptor?{
        return SOSManager.get().getAlertDescriptorFromId(alertCtxId)
    }

    fun  interruptAlertFromId( alertCtxId : Long, alertEndReason: AlertEndReason?){
        return SOSManager.get().interruptAlertFromId(alertCtxId, alertEndReason)
    }


    val numberOfLiveAlerts: Int get() {
        return SOSManager.get().getNumberOfLiveAlerts()
    }
    fun getAlertList(): androidx.collection.LongSparseArray<AlertDescriptor> {
        return SOSManager.get().getAlertList()
    }

    @get:JvmName("getSOSContext") val sosContext: SOSContext? get() {
        return SOSManager.get().getSOSContext()
    }

    @get:JvmName("getSOSContextId") val sosContextId: Long get() {
        return SOSManager.get().getSOSContextId()

    }
    fun refreshAlertList(){
        SOSManager.get().refreshAlertList()
    }

    val timeOrderedAlertDescriptorMap: androidx.collection.LongSparseArray<AlertDescriptor> get() {
        return SOSManager.get().getTimeOrderedAlertDescriptorMap()
    }

    val isSOSActive: Boolean get() {
        return SOSManager.get().isSOSActive()
    }

    fun joinSOS(ctxId: Long){
        SOSManager.get().joinAlert(ctxId)
    }

    fun leaveSOS(){
        SOSManager.get().leaveSOS()
    }

    fun readVoiceMemo(sosContextId: Long) {
        SOSManager.get().readVoiceMemo(sosContextId)
    }

    /**
     * This overload passes a visibility flag for the context; the one-argument overload below
     * returns a Boolean from SOSManager instead.
     */
    fun showPTTButton(sosContextId: Long, isVisible : Boolean) {
         SOSManager.get().showPTTButton(sosContextId, isVisible)
    }

    fun showPTTButton(sosContextId: Long) : Boolean {
        return SOSManager.get().showPTTButton(sosContextId)
    }

    fun stopAlertFromId(ctxId: Long) {
        SOSManager.get().stopAlertFromId(ctxId)
    }

    /**
     * The three startSOS overloads reach different SOSManager forms: without a context id, with
     * one, and with a geo-area and alert-rule id. The argument order differs between them, and
     * only the last requires a non-null mode.
     */
    fun startSOS(trigger_mode: Byte, mode: AlertInteractionMode?){
        SOSManager.get().startSOS(trigger_mode, mode)
    }

    fun startSOS(sosContextId : Long, trigger_mode: Byte, mode: AlertInteractionMode?){
        SOSManager.get().startSOS(sosContextId, trigger_mode, mode)
    }

    fun startSOS(trigger_mode: Byte, sosContextId: Long, geoAreaId: Int, alertRuleId: AttrObjectId, mode: AlertInteractionMode){
        SOSManager.get().startSOS(trigger_mode, sosContextId, geoAreaId, alertRuleId, mode)
    }


    /**
     * Takes a room frame id rather than an alert context id.
     */
    fun startPlayingLive(roomFrameId: Long) : Boolean {
        return SOSManager.get().startPlayingLive(roomFrameId)
    }


    fun startPlaying(sosCtxId: Long) : Boolean {
        return SOSManager.get().startPlaying(sosCtxId)
    }
    fun startPlaying(sosCtxId: Long, sosFrameId: Int) : Boolean {
        return SOSManager.get().startPlaying(sosCtxId, sosFrameId)
    }

    fun stopPlaying(sosCtxId: Long) {
        SOSManager.get().stopPlaying(sosCtxId)

    }

    fun isExerciseMode(): Boolean {
        return SOSManager.get().isExerciseMode()
    }

    fun updateExerciseMode(mode: Boolean) {
        SOSManager.get().updateExerciseMode(mode)
    }

    fun stopReadingVoiceMemo(alertId: Long) {
        SOSManager.get().stopReadingVoiceMemo(alertId)
    }

    fun sendSelectionFromAction(alertId: Long, gid: Int, getAnswerList: java.util.ArrayList<Byte>) : Boolean {
        return SOSManager.get().sendSelectionFromAction(alertId, gid, getAnswerList)
    }

    fun sendTextInputAction(alertId: Long, gid: Int, comment: String?) : Boolean {
        return SOSManager.get().sendTextInputAction(alertId, gid, comment)
    }

    fun getConnectionState(alertId: Long) : Boolean {
        return SOSManager.get().getConnectionState(alertId)
    }
    /**
     * Forwards to SOSManager.sendAlertAction despite its name and returns that call's Int
     * unchanged.
     */
    fun sendCrisisActionRequest(contextId: Long, actionId: Int, status: ActionStatus?, comment: String?) : Int{
        return SOSManager.get().sendAlertAction(contextId, actionId, status, comment)
    }
    fun sendReport(alertId: Long, actionId: Int, params: ActionReportAlertParams?, comment: String) : Boolean{
        return SOSManager.get().sendReport(alertId, actionId, params, comment)
    }
    fun sendCallContactReq(alertId: Long, actionId: Int,  name: String, number: String){
        SOSManager.get().sendCallContactReq(alertId,actionId, name, number)
    }

    fun getGuestsAlreadyInvited(alertId: Long, actionId: Int):  List<Guest> {
        return SOSManager.get().getGuestsAlreadyInvited(alertId,actionId)
    }

    fun inviteGuests(alertId: Long, actionId: Int, action: ActionInviteGuestsParams): Boolean {
        return SOSManager.get().inviteGuests(alertId,actionId, action)
    }

    fun inviteGroup(alertId: Long, actionId: Int, groupId: Int, userToExclude: Int, message: String?): Boolean {
        return SOSManager.get().inviteGroup(alertId, actionId, groupId, userToExclude, message)
    }

    fun sendEmail(contextId: Long, actionId: Int, actionParams: ActionSendEmailParams?) : Boolean {
        return SOSManager.get().sendEmail(contextId, actionId, actionParams)
    }

    fun sendSms(contextId: Long, actionId: Int, actionParams: ActionSendSmsParams) : Boolean {
        return SOSManager.get().sendSms(contextId, actionId, actionParams)
    }

    fun broadcastEmail(contextId: Long, actionId: Int, actionParams: ActionBroadcastEmailParams?) : Boolean {
        return SOSManager.get().broadcastEmail(contextId, actionId, actionParams)
    }

    fun broadcastSms(contextId: Long, actionId: Int, actionParams: ActionBroadcastSmsParams?) : Boolean {
        return SOSManager.get().broadcastSms(contextId, actionId, actionParams)
    }

    fun sendQualification(qualification: Byte){
        SOSManager.get().sendQualification(qualification)
    }

    fun sendQualificationFromReceiver(alertUserId:Long, qualification: Byte){
        SOSManager.get().sendQualificationFromReceiver(alertUserId, qualification)
    }

    fun sendIsPresent(alertId: Long) {
        SOSManager.get().sendIsPresent(alertId)
    }

    fun downloadVoiceMemo(alertId: Long) {
        SOSManager.get().downloadVoiceMemo(alertId)
    }



    /**
     * The field is read once into a local, so the null check holds for the whole dispatch even if
     * mCbkInterface is replaced meanwhile.
     */
    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        val listener = mCbkInterface
        if(listener != null){
            // Rebuilds the 64-bit id with arg1 as the high half and arg2 as the low half. The
            // 0xffffffffL mask stops a negative arg2 from sign-extending over the high bits. For
            // example, arg1=1 and arg2=-1 give 4294967296 + 4294967295 = 8589934591.
            val alertCtxId =(msg.arg1.toLong() shl 32) or (msg.arg2.toLong() and 0xffffffffL)

            // Matches what against the AlertEvent ordinals, and codes that match none are only
            // logged. The non-null casts throw when obj is null or of another type; only ALERT
            // accepts a null Event.
            when{
                msg.what == AlertEvent.ALERT.ordinal -> listener.onAlertEvent(alertCtxId,  msg.obj as Event?)
                msg.what == AlertEvent.ALERT_STATUS_CHANGED.ordinal -> listener.onAlertCtxStatusChangedEvent(
                    alertCtxId,
                    msg.obj as AlertStatus
                )
                // SOS events carry the SosEvent ordinal in arg1, so the combined id built above is
                // not used here.
                msg.what == AlertEvent.SOS.ordinal -> listener.onSOSEvt(msg.arg1)
                msg.what == AlertEvent.ALERT_PROGRESS.ordinal -> listener.onAlertCtxProgressEvent(alertCtxId, msg.obj as AlertStatus )
                msg.what == AlertEvent.SOS_SDS_RECEIVED.ordinal -> listener.onSOSSDSReceived(msg.obj as SDS)
                msg.what == AlertEvent.ALERT_ACTION_EVENT.ordinal -> listener.onAlertActionEvent(alertCtxId,  msg.obj as Event)
                msg.what == AlertEvent.CONNECTION_STATE_CHANGED.ordinal -> listener.onConnectionStateChanged(alertCtxId)
                msg.what == AlertEvent.BIN_FILE_START_READING.ordinal -> listener.onBinFileStartReading(alertCtxId)
                msg.what == AlertEvent.BIN_FILE_STOP_READING.ordinal -> listener.onBinFileStopReading(alertCtxId)
                msg.what == AlertEvent.VOICE_MEMO_DOWNLOADED.ordinal -> listener.onVoiceMemoDownloaded(alertCtxId)
                // Goes to the image listener rather than mCbkInterface; if no image listener is
                // set, the frame is dropped.
                msg.what == AlertEvent.NEW_IMAGE_RECEIVED.ordinal -> mISOSImageListener?.onNewImageReceived( alertCtxId,msg.obj as AttrImageFrame)
                msg.what == AlertEvent.LIST_UPDATED.ordinal -> listener.onAlertListUpdated()
                else -> AppLogger.e("handleMessage - The event type is unknown (value : ", msg.what, " )")
            }
        }
    }

    override fun registerHandler() {
        SOSManager.get().registerHandler(this)
    }

    /**
     * Replaces any earlier listener, since only one is kept.
     */
    fun mapCallbackInterface(listener: ISOSListener){
        mCbkInterface = listener
    }

    /**
     * Passing null stops image callbacks.
     */
    fun setSosImageListener(listener: ISOSImageListener?){
        mISOSImageListener = listener
    }
}
