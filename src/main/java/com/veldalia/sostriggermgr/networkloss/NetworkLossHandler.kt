/*
 * Does the same job as the motion handler, for network loss. Trigger-mode commands and state
 * queries go straight to the NetworkLossManager singleton. Events from fireEvent are queued as
 * Messages for handleMessage to pass to the mapped listener, with the new state carried in the
 * message obj.
 */
package com.veldalia.sostriggermgr.networkloss

import A.AppLogger
import android.os.Message
import com.veldalia.base.HandlerBase

class NetworkLossHandler() : HandlerBase() {

    private var mCbkInterface: INetworkLossListener? = null


    enum class NetworkLossEvent {
        STATE_CHANGED;
    }

    fun activateTriggerMode() {
        NetworkLossManager.get().activateTriggerMode()
    }

    fun deactivateTriggerMode() {
        NetworkLossManager.get().deactivateTriggerMode()
    }


    override fun deregisterHandler() {
        // Cleared before unregistering, so queued messages are no longer delivered.
        mCbkInterface = null
        NetworkLossManager.get().unregisterHandler(this)
    }

    override fun fireEvent(eventEnum: Int, param1: Any?, param2: Int, param3: Int) {
        mCbkInterface ?: return
        val msg = obtainMessage(eventEnum, param2, param3, param1)
        sendMessage(msg)
    }

    fun getSecondsBeforeNextState(): Int {
        return NetworkLossManager.get().getSecondsBeforeNextState()
    }

    val state: NetworkLossManager.NetworkLossState get() {
        return NetworkLossManager.get().getState()
    }

    override fun handleMessage(message: Message) {
        super.handleMessage(message)

        val cbk = mCbkInterface
        if (cbk != null) {
            if (message.what == NetworkLossEvent.STATE_CHANGED.ordinal) {
                // The cast requires whoever fires STATE_CHANGED to pass a NetworkLossState as
                // param1; anything else throws ClassCastException here.
                val state = message.obj as NetworkLossManager.NetworkLossState
                cbk.onNetworkLossStateChanged(state)
            } else {
                AppLogger.e("handleMessage - The event type is unknown (value : ", message.what, " )")
            }
        }
    }

    /**
     * Accepts null, which detaches the listener while the handler stays registered with the
     * manager.
     */
    fun mapCallbackInterface(cbk: INetworkLossListener?) {
        mCbkInterface = cbk
    }

    override fun registerHandler() {
        NetworkLossManager.get().registerHandler(this)
    }

}
