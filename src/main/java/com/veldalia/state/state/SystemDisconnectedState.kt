/*
 * Idle state in which the gateway link is closed. Setting it up disconnects the gateway, and both
 * a start request and a background wake-up lead to Connecting.
 */
package com.veldalia.state.state

import stringdump.StringDumper

import com.veldalia.gtwinterface.GatewayClientHandler
import com.veldalia.state.statemgr.SystemStateManager

class SystemDisconnectedState : SystemBaseState() {
    override val LOGTAG: String = "SystemDisconnectedState"

    override val state: SystemState
        get() = SystemState.Disconnected

    private val gatewayHandler : GatewayClientHandler = GatewayClientHandler()

    /** init state  */
    init {
        StringDumper.dump("SystemStateManager state : ", statusLabel)
    }

    override fun initState() {
        // The disconnect runs before the base class setup, using the handler field created along
        // with this state object.
        gatewayHandler.disconnect()
        super.initState()
    }
    /** Other Events  */
    override fun onBackgroundWakeUp() {
        // initiate login
        onStart()
    }

    override fun onStart() {
        SystemStateManager.get().goToState(SystemState.Connecting)
    }
}
