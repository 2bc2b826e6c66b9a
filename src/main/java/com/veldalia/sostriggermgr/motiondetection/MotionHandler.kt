/*
 * Links the MotionManager singleton to one listener. Commands and queries go straight to
 * MotionManager.get(). Events come back through fireEvent, which queues them as Messages so that
 * handleMessage delivers them to the listener later. registerHandler hands this handler to the
 * manager, and mapCallbackInterface must set a listener or fireEvent drops events.
 * deregisterHandler clears the listener before unregistering.
 */
package com.veldalia.sostriggermgr.motiondetection

import A.AppLogger
import android.os.Message
import com.veldalia.base.HandlerBase

class MotionHandler() : HandlerBase() {

    /**
     * Null until mapCallbackInterface is called; while it is null, fireEvent discards events and
     * handleMessage ignores messages.
     */
    private var mCbkInterface: IMotionListener? = null

    // ============================= internal core methods =============================
    fun activateMotionDetector(mode: Byte) {
        MotionManager.get().activateMotionDetector( mode )
    }

    fun deactivateMotionDetector() {
        MotionManager.get().deactivateMotionDetector()
    }


    override fun deregisterHandler() {
        // Cleared first so that messages already queued are ignored by handleMessage instead of
        // reaching the old listener.
        mCbkInterface = null
        MotionManager.get().unregisterHandler(this)
    }

    override fun fireEvent(eventEnum: Int, param1: Any?, param2: Int, param3: Int) {
        mCbkInterface ?: return
        // Carries the event id as what, the two ints as arg1/arg2 and param1 as obj; handleMessage
        // reads only what.
        val msg = obtainMessage(eventEnum, param2, param3, param1)
        sendMessage(msg)
    }

    fun getMode(): Byte {
        return MotionManager.get().motionMode()
    }

    val phoneAngle: Double get() {
        return MotionManager.get().getPhoneAngle()
    }

    fun getSecondsBeforeNextState(): Int {
        return MotionManager.get().getSecondsBeforeNextState()
    }

    fun getState(): MotionBaseState {
        return MotionManager.get().getState()
    }

    val status: MotionState get() {
        return MotionManager.get().getStatus()
    }

    val timeSinceImmobility: Int get() {
        return MotionManager.get().getTimeSinceImmobility()
    }

    override fun handleMessage(message: Message) {
        super.handleMessage(message)

        val cbk = mCbkInterface
        if (cbk != null) {
            // The event id is the enum ordinal, so MotionEvent's order defines the ids.
            if (message.what == MotionEvent.STATE_CHANGED.ordinal) {
                cbk.onMotionStateChanged()
            } else {
                AppLogger.e("handleMessage - The event type is unknown (value : ", message.what, " )")
            }
        }
    }

    fun isOnDesktopWithDesktopModeActivated(): Boolean {
        return MotionManager.get().isOnDesktopWithDesktopModeActivated()
    }

    fun mapCallbackInterface(listener: IMotionListener) {
        mCbkInterface = listener
    }

    fun onWatchNotWorn() {
        MotionManager.get().onWatchNotWorn()
    }

    fun onWatchWorn() {
        MotionManager.get().onWatchWorn()
    }

    override fun registerHandler() {
        MotionManager.get().registerHandler(this)
    }

    // ============================= IN Types =============================

    enum class MotionEvent {
        STATE_CHANGED;
    }
}
