/*
 * Bridges call events and call commands between CallManager and one ICallListener. Commands such
 * as PTT on/off, ambience and bin file reads go straight to the CallManager singleton. Events
 * enter through fireEvent, are wrapped in a Message and posted with sendMessage; handleMessage
 * later casts each payload and calls the matching listener method. registerHandler must run for
 * CallManager to know this handler, and mapCallbackInterface must run before any event is passed
 * on.
 */
package com.veldalia.callmgr

import android.os.Message

import com.veldalia.base.HandlerBase
import com.veldalia.gtwinterface.attrs.AttrAudioFrame
import com.veldalia.gtwinterface.messages.call.MsgTxOnInd2
import com.veldalia.utils.VeldaLiaLog

class CallHandler : HandlerBase() {
    /**
     * Null until mapCallbackInterface and again after deregisterHandler; while null, fireEvent
     * posts nothing and handleMessage drops messages already queued.
     */
    private var mCbkInterface: ICallListener? = null
    /**
     * Starts false, so TX_FRAME and RX_FRAME events are both dropped until requestTxFrames(true).
     */
    private var mRequestTxFrames: Boolean = false

    /**
     * Clears the listener before leaving CallManager, so messages still queued are dropped by
     * handleMessage.
     */
    override fun deregisterHandler() {
        mCbkInterface = null
        CallManager.get().unregisterHandler(this)
    }

    fun downloadBinFile(eventId: Long, mediaAttachmentId: Long) {
        CallManager.get().downloadBinFile(eventId, mediaAttachmentId)
    }

    /**
     * param1 becomes msg.obj, param2 arg1 and param3 arg2; the obj must have the type
     * handleMessage casts for that event, e.g. an AttrAudioFrame for TX_FRAME, or the cast there
     * throws.
     */
    override fun fireEvent(eventEnum: Int, param1: Any?, param2: Int, param3: Int) {
        if (mCbkInterface != null) {
            // Audio frame events are only forwarded when frames were requested
            val bypass =
                eventEnum == CallEvent.TX_FRAME.ordinal || eventEnum == CallEvent.RX_FRAME.ordinal
            if (!bypass || mRequestTxFrames) {
                val msg = obtainMessage(eventEnum, param2, param3, param1)
                sendMessage(msg)
            }
        }
    }

    fun getTxStatus(): TxStatus? {
        return CallManager.get().getTxStatus()
    }

    /**
     * The listener is read again at delivery time, since it may have been cleared after the
     * message was posted.
     */
    override fun handleMessage(message: Message) {
        super.handleMessage(message)
        mCbkInterface?.let {
            when (message.what) {
                // arg1 is the param2 given to fireEvent, passed on as the TX context type.
                CallEvent.TX_FRAME.ordinal -> it.onTxFrame(message.arg1, message.obj as AttrAudioFrame)
                CallEvent.TX_STATUS_CHANGED.ordinal -> it.onTxStatus(message.obj as TxStatus)
                // RX start and stop both carry an RxInfo whose three ids are unpacked into the
                // listener call.
                CallEvent.RX_START_PLAYING.ordinal -> (message.obj as RxInfo).let { rcd ->
                    it.onRxStartPlaying(
                        rcd.rxContextId,
                        rcd.eventId,
                        rcd.mediaAttachmentId
                    )
                }

                CallEvent.RX_STOP_PLAYING.ordinal -> (message.obj as RxInfo).let { rcd ->
                    it.onRxStopPlaying(
                        rcd.rxContextId,
                        rcd.eventId,
                        rcd.mediaAttachmentId
                    )
                }

                CallEvent.RX_FRAME.ordinal -> it.onRxFrame(message.obj as AttrAudioFrame)
                CallEvent.RECORDING_ERROR.ordinal -> it.onRecordingError(message.obj as String)
                CallEvent.PLAYING_ERROR.ordinal -> it.onPlayingError()
                else -> VeldaLiaLog.e("handleMessage - The event type is unknown (value : ${message.what} )")
            }
        }
    }

    fun isReadingBinFile(eventId: Long, attachmentId: Long): Boolean {
        return CallManager.get().isReadingBinFile(eventId, attachmentId)
    }

    fun mapCallbackInterface(listener: ICallListener) {
        mCbkInterface = listener
    }

    /**
     * Asks the listener whether to read an incoming PTT; with no listener mapped the answer is
     * DONT_READ.
     */
    fun playPTT(msgTxOnInd2: MsgTxOnInd2): CallManager.ReadPTTResult {
        return mCbkInterface?.playPTT(msgTxOnInd2) ?: CallManager.ReadPTTResult.DONT_READ
    }

    fun readBinFile(eventId: Long, mediaAttachmentId: Long, enableAudioBoost: Boolean) {
        CallManager.get().readBinFile(eventId, mediaAttachmentId, enableAudioBoost)
    }

    override fun registerHandler() {
        CallManager.get().registerHandler(this)
    }

    fun requestTxFrames(bo: Boolean) {
        mRequestTxFrames = bo
    }

    fun setAmbienceOff() {
        CallManager.get().setAmbienceOff()
    }

    fun setAmbienceOn(audioSource: Int) {
        CallManager.get().setAmbienceOn(audioSource)
    }

    fun setPTTOff(pttOffCause: CallManager.PttOffCause) {
        CallManager.get().setPTTOff(pttOffCause)
    }

    fun setPTTOnV2(pttType: TxContextPTT.PttType, txContextId: Long, eventId: Long) {
        CallManager.get().setPTTOnV2(pttType, eventId, txContextId)
    }

    fun stopReadingBinFile(eventId: Long, mediaAttachmentId: Long) {
        CallManager.get().stopReadingBinFile(eventId, mediaAttachmentId)
    }

    fun stopReadingRx(alertId: Long) {
        CallManager.get().stopReadingRx(alertId)
    }

    fun sendPttLog(isPTTTransmitter: Boolean, isPttOn: Boolean, pttOffCause: CallManager.PttOffCause?, audioFrameNumber:Int, alertId: Long, pttSessionId: Long) {
        CallManager.get().sendPttLog(isPTTTransmitter, isPttOn, pttOffCause, audioFrameNumber, alertId, pttSessionId)
    }

    /**
     * Messages use the ordinal as their what code, so fireEvent callers and handleMessage must
     * agree on this declaration order.
     */
    enum class CallEvent {
        TX_STATUS_CHANGED,
        TX_FRAME,
        RX_START_PLAYING,
        RX_STOP_PLAYING,
        RX_FRAME,
        RECORDING_ERROR,
        PLAYING_ERROR
    }
}
