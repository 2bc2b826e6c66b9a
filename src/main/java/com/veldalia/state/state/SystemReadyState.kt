/*
 * Connected state reached once events are fully downloaded. Logout leaves through Disconnecting so
 * a logout request is sent. A gateway error goes to ConnectionLost, and the gateway going to sleep
 * leads to Sleeping.
 */
package com.veldalia.state.state

import stringdump.StringDumper

import com.veldalia.state.statemgr.SystemStateManager

class SystemReadyState : SystemBaseState() {
    override val LOGTAG: String = "SystemReadyState"

    override val state: SystemState
        get() = SystemState.Ready

    /** init state  */
    init {
        StringDumper.dump("SystemStateManager state : ", statusLabel)
    }

    /** Other Events  */
    override fun onLogout() {
        SystemStateManager.get().goToState(SystemState.Disconnecting)
    }

    override fun onGatewayConnectionError() {
        SystemStateManager.get().goToState(SystemState.ConnectionLost)
    }

    override fun onGatewayGoesSleeping() {
        SystemStateManager.get().goToState(SystemState.Sleeping)
    }
}
