/*
 * Entered after the server redirects the login; setup closes the current gateway link, and a later
 * successful connection resumes authentication. A connection error moves to NoInternet only when
 * the device has no network. Logout returns to Disconnected.
 */
package com.veldalia.state.state

import stringdump.StringDumper

import com.veldalia.gtwinterface.GatewayClientHandler
import com.veldalia.state.statemgr.SystemStateManager
import com.veldalia.utils.VeldaLiaAppContext

class SystemRedirectState : SystemBaseState() {
    override val LOGTAG: String = "SystemRedirectState"

    override val state : SystemState
        get() = SystemState.Redirect
    /** init state  */
    init {
        StringDumper.dump("SystemRedirectState state : ", statusLabel)
    }

    override fun initState() {
        // close existing connection
        GatewayClientHandler().disconnect()
    }

    override fun onGatewayConnectionError() {
        // When connectivity is present the error is ignored here and the state waits for another
        // event.
        if (!VeldaLiaAppContext.hasNetworkConnectivity()) {
            SystemStateManager.get().goToState(SystemState.NoInternet)
        }
    }

    /** Other Events */
    override fun onGatewayConnectionSuccess() {
        nextAuthenticationState()
    }

    override fun onLogout() {
        SystemStateManager.get().goToState(SystemState.Disconnected)
    }

    override fun onInternetLost() {
        SystemStateManager.get().goToState(SystemState.NoInternet)
    }
}
