/*
 * Callbacks for call events delivered by CallHandler.handleMessage; every method has a default
 * body, so an implementer overrides only what it needs, and playPTT answers DONT_READ by default.
 */
package com.veldalia.callmgr

import com.veldalia.gtwinterface.attrs.AttrAudioFrame
import com.veldalia.gtwinterface.messages.call.MsgTxOnInd2

interface ICallListener {
    fun onTxStatus(st: TxStatus) {}
    fun onTxFrame(txContextType: Int, frame: AttrAudioFrame) {}
    fun onRxStartPlaying(rxCtxId: Long, eventId: Long, mediaAttachmentId: Long) {}
    fun onRxStopPlaying(rxCtxId: Long, eventId: Long, mediaAttachmentId: Long) {}
    fun onRxFrame(frame: AttrAudioFrame) {}
    fun onRecordingError(error: String) {}
    fun onPlayingError() {}

    fun playPTT(msg: MsgTxOnInd2): CallManager.ReadPTTResult {
        return CallManager.ReadPTTResult.DONT_READ
    }
}
