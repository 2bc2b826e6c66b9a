/*
 * Waiting state after a failed authentication. Building it starts disconnecting the gateway
 * client. It then leaves only on onStart, which begins a new connection, or on onLogout. Every
 * other input falls back to the base class and is logged as an undefined transition.
 */
package com.veldalia.state.state

import com.veldalia.gtwinterface.GatewayClientHandler
import com.veldalia.state.statemgr.SystemStateManager
import com.veldalia.utils.VeldaLiaLog

internal class SystemAuthenticationFailedState : SystemBaseState() {

    override val LOGTAG = "SystemAuthenticationFailedState"

    override val state: SystemState
        get() = SystemState.AuthenticationFailed

    init {
        // This runs at construction, not in initState, so the disconnect is requested as soon as
        // the state object is built.
        VeldaLiaLog.v("SystemStateManager state : ${statusLabel}")
        //if the gateway client is still connected, let's start the deconnection procedure for it.
        GatewayClientHandler().disconnect()
    }

    override fun onStart() {
        SystemStateManager.get().goToState(SystemState.Connecting)
    }

    override fun onLogout() {
        SystemStateManager.get().goToState(SystemState.Disconnected)
    }


}
