/*
 * Connects one IPttListener to the PttManager singleton. Button presses, confirmation, live
 * connection changes and stop requests go straight to PttManager, while STATE_CHANGED events come
 * back through fireEvent as Messages and reach onPttTxStatusChanged in handleMessage. A listener
 * must be mapped before fireEvent queues anything.
 */
package com.veldalia.callmgr.ptt

import android.os.Message

import com.veldalia.base.HandlerBase
import com.veldalia.callmgr.CallManager
import com.veldalia.callmgr.TxContextPTT
import com.veldalia.utils.VeldaLiaLog

class PttHandler : HandlerBase() {
    enum class PttEvent { STATE_CHANGED }

    /**
     * Null before mapCallbackInterface and after deregisterHandler; fireEvent and handleMessage
     * both skip their work while it is null.
     */
    private var mCbkInterface: IPttListener? = null

    override fun deregisterHandler() {
        mCbkInterface = null
        PttManager.get().unregisterHandler(this)
    }

    override fun fireEvent(eventEnum: Int, param1: Any?, param2: Int, param3: Int) {
        if (mCbkInterface != null) {
            val msg = obtainMessage(eventEnum, param2, param3, param1)
            sendMessage(msg)
        }
    }

    fun getPttState(): PttState {
        return PttManager.get().getPttState()
    }

    /**
     * Returns 0 until a TxOnResp2 sets the context id, and again after initWithId or an off
     * request.
     */
    fun getTxContextIdV2(): Long {
        return PttManager.get().txContextId
    }

    override fun handleMessage(msg: Message) {
        mCbkInterface?.let {
            // STATE_CHANGED is the only event; its obj must be a PttState or the cast throws.
            if (msg.what == PttEvent.STATE_CHANGED.ordinal)
                it.onPttTxStatusChanged(msg.obj as PttState)
            else VeldaLiaLog.e("handleMessage - The event type is unknown (value : ${msg.what})")
        }
    }

    fun initPttEventCtxId(eventId: Long, channelId: Int, pttType: TxContextPTT.PttType) {
        PttManager.get().initWithId(eventId, channelId, pttType)
    }

    fun mapCallbackInterface(listener: IPttListener) {
        mCbkInterface = listener
    }

    /**
     * PttManager records the roger beep choice and the press time before the current state reacts.
     */
    fun onButtonPress(playRogerBeep: Boolean) {
        PttManager.get().onPress(playRogerBeep)
    }

    fun onButtonRelease() {
        PttManager.get().onReleasePttButton()
    }

    fun onConfirmPttButton() {
        PttManager.get().onConfirmPttButton()
    }

    fun onLiveConnectionLost() {
        PttManager.get().onLiveConnectionLost()
    }

    fun onLiveConnectionRetrieved(pttButtonConfirmed: Boolean) {
        PttManager.get().onLiveConnectionRetrieved(pttButtonConfirmed)
    }

    /**
     * Always reports USER_RELEASE as the off cause.
     */
    fun onStopPtt() {
        PttManager.get().stopPTT(CallManager.PttOffCause.USER_RELEASE)
    }

    override fun registerHandler() {
        PttManager.get().registerHandler(this)
    }
}
