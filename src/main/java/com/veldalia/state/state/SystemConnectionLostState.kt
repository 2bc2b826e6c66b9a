/*
 * Waits for the gateway link to come back after it drops. A successful gateway connection resumes
 * authentication through nextAuthenticationState. Loss of internet moves to NoInternet and logout
 * moves to Disconnected, each by asking the shared SystemStateManager singleton for the new state.
 */
package com.veldalia.state.state

import stringdump.StringDumper

import com.veldalia.gtwinterface.GatewayClientHandler
import com.veldalia.gtwinterface.GatewayClientManager
import com.veldalia.state.statemgr.SystemStateManager

class SystemConnectionLostState : SystemBaseState() {
    override val LOGTAG: String = "SystemConnectionLostState"

    override val state: SystemState
        get() = SystemState.ConnectionLost

    /** init state  */
    init {
        StringDumper.dump("SystemStateManager state : ", statusLabel)
    }

    override fun initState() {
        // switch to no internet if the gateway reports no internet access
        if (GatewayClientHandler().getStatus() == GatewayClientManager.GatewayClientStatus.noInternet) {
            onInternetLost()
        }
    }

    /**
     * Other Events
     */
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
