/*
 * Passes verticality state changes from the VerticalityManager singleton to one listener, through
 * Android Handler messages. The caller maps a listener, then registers so the manager can call
 * fireEvent. fireEvent posts a message whose what field is the event ordinal. handleMessage then
 * dispatches it on the handler's thread. The remaining members forward commands and queries
 * directly to the manager.
 */
package com.veldalia.sostriggermgr.verticality

import android.os.Message

import com.veldalia.base.HandlerBase
import com.veldalia.utils.VeldaLiaLog

class VerticalityHandler: HandlerBase() {
    private var mCbkInterface: IVerticalityListener? = null

    enum class VerticalityEvent {
        STATE_CHANGED
    }

    /**
     * Nothing is posted while no listener is mapped. param1 goes in as the message obj, and param2
     * and param3 go in as arg1 and arg2.
     */
    override fun fireEvent(eventEnum: Int, param1: Any?, param2: Int, param3: Int) {
        if (mCbkInterface != null) {
            val msg = obtainMessage(eventEnum, param2, param3, param1)
            sendMessage(msg)
        }
    }

    override fun handleMessage(message: Message) {
        super.handleMessage(message)
        // The listener is checked again here, so a message queued before deregisterHandler is
        // dropped silently.
        mCbkInterface?.let {
            when (message.what) {
                VerticalityEvent.STATE_CHANGED.ordinal -> {
                    it.onVerticalityStateChanged()
                }
                else -> {
                    VeldaLiaLog.e("handleMessage - The event type is unknown (value : ${message.what} )")
                }
            }
        }
    }

    override fun registerHandler() {
        VerticalityManager.get().registerHandler(this)
    }

    override fun deregisterHandler() {
        // The listener is cleared before unregistering, so no callback runs once deregistration
        // has started, even for messages already queued.
        mCbkInterface = null
        VerticalityManager.get().unregisterHandler(this)
    }

    fun mapCallbackInterface (cbkInt: IVerticalityListener) {
        mCbkInterface = cbkInt
    }

    fun activateVerticalityLossDetector() = VerticalityManager.get().activateVerticalityLossDetector()
    fun deactivateVerticalityLossDetector() = VerticalityManager.get().deactivateVerticalityLossDetector()
    /**
     * The status of the verticality.
     */
    val status: VerticalityState get() = VerticalityManager.get().getStatus()

    val phoneAngle get() = VerticalityManager.get().getPhoneAngle()

    fun getSecondsBeforeNextState() = VerticalityManager.get().getSecondsBeforeNextState()
}
