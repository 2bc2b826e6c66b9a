/*
 * Exposes the heart-rate singleton to a client and relays its state changes back through Android
 * message handling. Reads and commands go straight to HeartRateManager.get(). Events enter through
 * fireEvent, are queued on this handler's looper and are delivered in handleMessage to the mapped
 * IHeartRateListener. registerHandler adds the handler to the manager, but mapCallbackInterface
 * must also be called, because events that arrive before a listener is mapped are dropped rather
 * than queued.
 */
package com.veldalia.sostriggermgr.heartrate

import A.AppLogger
import android.os.Message
import com.veldalia.base.HandlerBase

class HeartRateHandler : HandlerBase() {
    enum class HeartRateEvent {
        STATE_CHANGED
    }

    private var mCbkInterface: IHeartRateListener? = null

    override fun deregisterHandler() {
        // Clearing the listener first means any STATE_CHANGED messages still queued are ignored by
        // handleMessage after deregistration.
        mCbkInterface = null
        HeartRateManager.get().unregisterHandler(this)
    }

    override fun fireEvent(event: Int, param1: Any?, param2: Int, param3: Int) {
        if (mCbkInterface != null) {
            // param1 travels as msg.obj, so for STATE_CHANGED it must be a HeartRateState, or the
            // cast in handleMessage throws.
            val msg = obtainMessage(event, param2, param3, param1)
            sendMessage(msg)
        }
    }

    var currentBpm: Int
        get() = HeartRateManager.get().currentBpm
        set(bpm) {
            HeartRateManager.get().currentBpm = bpm
        }
    val secondsBeforeNextState: Int
        get() = HeartRateManager.get().secondsBeforeNextState
    val state: HeartRateState
        get() = HeartRateManager.get().state
    val currentWatchStatus: Int
        get() = HeartRateManager.get().currentWatchStatus
    val heartRateOK: Boolean
        get() = HeartRateManager.get().heartRateOK
    val timeSinceAbnormal: Int
        get() = HeartRateManager.get().getTimeSinceAbnormal()

    fun onWatchNotWorn() {
        HeartRateManager.get().onWatchNotWorn()
    }

    fun onWatchWorn() {
        HeartRateManager.get().onWatchWorn()
    }

    fun onPreAlertCancelled() {
        HeartRateManager.get().onPreAlertCancelled()
    }

    fun activateTriggerMode() {
        HeartRateManager.get().activateTriggerMode()
    }

    fun deactivateTriggerMode() {
        HeartRateManager.get().deactivateTriggerMode()
    }

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        // The listener is checked again at delivery, since it may have been cleared after the
        // message was queued.
        if (mCbkInterface != null) {
            if (msg.what == HeartRateEvent.STATE_CHANGED.ordinal) {
                mCbkInterface!!.onHeartRateStateChanged(msg.obj as HeartRateState)
            } else {
                AppLogger.e("handleMessage - The event type is unknown (value : ", msg.what, " )")
            }
        }
    }

    override fun registerHandler() {
        HeartRateManager.get().registerHandler(this)
    }

    fun mapCallbackInterface(cbk: IHeartRateListener?) {
        mCbkInterface = cbk
    }
}
