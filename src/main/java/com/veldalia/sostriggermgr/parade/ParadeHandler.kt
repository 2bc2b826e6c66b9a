/*
 * Bridges ParadeManager to one IParadeListener on this handler's thread. fireEvent posts a message
 * only while a listener is mapped, and handleMessage picks the callback by matching msg.what to a
 * ParadeHandlerEvent ordinal. The remaining methods forward straight to ParadeManager.get().
 * registerHandler attaches this handler to the manager, and deregisterHandler clears the listener
 * and detaches the handler.
 */
package com.veldalia.sostriggermgr.parade

import A.AppLogger

import android.os.Message

import com.veldalia.base.HandlerBase

//region External classes
class ParadeHandler : HandlerBase() {
    //region Types
    enum class ParadeHandlerEvent {
        NEW_EVENT,
        ACTIVATION_STATUS
    }
    //endregion

    //region Members variables
    private var mCbkInterface: IParadeListener? = null
    //endregion

    //region Methods
    override fun deregisterHandler()
    {
        // Clearing the listener first means any still-queued messages are dropped by
        // handleMessage's null check.
        mCbkInterface = null
        ParadeManager.get().unregisterHandler(this)
    }

    fun enableOrDisableMode()
    {
        ParadeManager.get().enableOrDisableMode()
    }

    override fun fireEvent(eventEnum: Int, param1: Any?, param2: Int, param3: Int)
    {
        if (mCbkInterface != null) {
            // param1 becomes msg.obj, and param2 and param3 become arg1 and arg2. eventEnum must
            // be a ParadeHandlerEvent ordinal, for example 0 for NEW_EVENT.
            obtainMessage(eventEnum, param2, param3, param1).also {
                sendMessage(it)
            }
        }
    }

    fun getLastParadeAlertEventDateTime(): Long {
        return ParadeManager.get().lastParadeAlertEventDateTime
    }

    fun getLastParadeEventDateTime(): Long {
        return ParadeManager.get().lastParadeEventDateTime
    }

    fun getParadeBattery(): ParadeManager.ParadeBatteryLevel {
        return ParadeManager.get().paradeBattery
    }

    fun getParadeIdentifier(): String {
        return ParadeManager.get().paradeIdentifier
    }

    override fun handleMessage(msg: Message)
    {
        super.handleMessage(msg)
        mCbkInterface?.apply {
            when(msg.what) {
                // For NEW_EVENT the sender must pass a ParadeEvent as param1, and for
                // ACTIVATION_STATUS a Boolean.
                ParadeHandlerEvent.NEW_EVENT.ordinal -> onNewParadeEvent(msg.obj as ParadeEvent)
                ParadeHandlerEvent.ACTIVATION_STATUS.ordinal -> onParadeTriggerModeActivation(msg.obj as Boolean)
                else -> AppLogger.e("handleMessage - The event type is unknown (value : ", msg.what, " )")
            }
        }
    }

    fun mapCallbackInterface(cbk: IParadeListener?)
    {
        mCbkInterface = cbk
    }

    override fun registerHandler()
    {
        ParadeManager.get().registerHandler(this)
    }

    fun removeShoe() {
        ParadeManager.get().removeShoe()
    }

    fun setParadeIdentifier(paradeIdentifier: String) : Boolean {
        return ParadeManager.get().setParadeIdentifier(paradeIdentifier)
    }
    //endregion
}
//endregion
