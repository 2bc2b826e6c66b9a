/*
 * Waits for connectivity to return. Regained internet restarts at Connecting, and a gateway
 * connection that succeeds anyway goes straight to the next authentication step. Logout goes to
 * Disconnected.
 */
package com.veldalia.state.state

import stringdump.StringDumper

import com.veldalia.state.statemgr.SystemStateManager

class SystemNoInternetState : SystemBaseState() {
    override val LOGTAG: String = "SystemNoInternetState"

    override val state: SystemState
        get() = SystemState.NoInternet

    /** init state  */
    init {
        StringDumper.dump("SystemStateManager state : ", statusLabel)
    }

    override fun onGatewayConnectionSuccess() {
        nextAuthenticationState()
    }

    override fun onInternetRetrieved() {
        SystemStateManager.get().goToState(SystemState.Connecting)
    }

    override fun onLogout() {
        SystemStateManager.get().goToState(SystemState.Disconnected)
    }
}
