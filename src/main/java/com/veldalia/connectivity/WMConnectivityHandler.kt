/*
 * Delivers network availability changes from WMConnectivityManager to one IWMConnectivityListener
 * on this handler's thread. fireEvent packs an event into a Message, and handleMessage turns
 * NETWORK_CHANGED back into onNetworkChanged. The listener is set through mapCallbackInterface and
 * cleared on deregistration.
 */
package com.veldalia.connectivity

import android.os.Message

import com.veldalia.base.HandlerBase

class WMConnectivityHandler : HandlerBase() {

    enum class WMConnectivityEvent {
        NETWORK_CHANGED
    }

    private var mCbkInterface : IWMConnectivityListener? = null

    override fun deregisterHandler() {
        mCbkInterface = null
        WMConnectivityManager.get().unregisterHandler(this)
    }

    override fun fireEvent(eventType: Int, obj : Any?, arg1: Int, arg2: Int) {
        // Events are dropped, not queued, while no listener is mapped.
        if( mCbkInterface != null ) {
            val msg = obtainMessage()
            msg.what = eventType
            msg.obj = obj
            msg.arg1 = arg1
            msg.arg2 = arg2
            sendMessage(msg)
        }
    }

    override fun handleMessage(msg: Message) {
        mCbkInterface?.run {
            if (msg.what == WMConnectivityEvent.NETWORK_CHANGED.ordinal) {
                // msg.obj must be a Boolean here; any other type throws ClassCastException.
                onNetworkChanged(msg.obj as Boolean)
            }
        }
    }

    override fun registerHandler() {
        WMConnectivityManager.get().registerHandler(this)
    }

   fun mapCallbackInterface(cbkInt: IWMConnectivityListener?) {
        mCbkInterface = cbkInt
    }

    fun registerNetworkCallback() {
        WMConnectivityManager.get().registerNetworkCallback()
    }

    fun unregisterNetworkCallback() {
        WMConnectivityManager.get().unregisterNetworkCallback()
    }
}
