/*
 * Bridges CheckpointManager events to a listener through Android message passing, and forwards
 * requests and codes the other way. fireEvent posts each event as a message, and handleMessage
 * later hands it to the mapped ICheckpointListener. If no listener is mapped, events are dropped
 * at either step.
 */
package com.veldalia.checkpointmgr

import android.os.Message
import com.veldalia.base.HandlerBase
import com.veldalia.utils.VeldaLiaLog

class CheckpointHandler : HandlerBase() {

    private var mCbkInterface: ICheckpointListener? = null

    /**
     * The listener is cleared first, so any messages still queued are dropped when they are
     * handled.
     */
    override fun deregisterHandler() {
        mCbkInterface = null
        CheckpointManager.get().unregisterHandler(this)
    }

    /**
     * Puts eventEnum in what, param2 and param3 in arg1 and arg2, and param1 in obj. handleMessage
     * matches what against CheckpointEvent ordinals, so callers must pass ordinal values.
     */
    override fun fireEvent(eventEnum: Int, param1: Any?, param2: Int, param3: Int) {
        mCbkInterface?.apply {
            val lMsg: Message = obtainMessage(eventEnum, param2, param3, param1)
            sendMessage(lMsg)
        }
    }

    override fun handleMessage(msg: Message) {
        mCbkInterface?.let { mCbk ->
            when (msg.what) {
                CheckpointEvent.CHECKPOINT_REQUEST.ordinal -> mCbk.onCheckpointDataRequest()
                // onCheckpointResponse passes a CheckpointResult with every response event, and
                // any other obj here would throw on the cast.
                CheckpointEvent.CHECKPOINT_RESPONSE.ordinal -> mCbk.onCheckpointDone(msg.obj as CheckpointResult)
                else -> VeldaLiaLog.e("handleMessage - The event type is unknown (value : ${msg.what})")
            }
        }
    }

    fun mapCallbackInterface(cbkInt: ICheckpointListener?) {
        mCbkInterface = cbkInt
    }

    override fun registerHandler() {
        CheckpointManager.get().registerHandler(this)
    }

    enum class CheckpointEvent {
        CHECKPOINT_REQUEST,
        CHECKPOINT_RESPONSE
    }

    fun requestCheckpointData() {
        CheckpointManager.get().requestCheckpointData()
    }

    fun setCheckpointCode(code: String?) {
        CheckpointManager.get().setCheckpointCode(code)
    }
}
