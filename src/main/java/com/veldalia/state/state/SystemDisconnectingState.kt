/*
 * Performs an orderly logout. Setup sends a logout request and arms a timer of 1000. It moves to
 * Disconnected on the first of three events: a logout reply, a gateway connection error, or the
 * timer firing. A start or background wake-up instead abandons the logout and heads to Connecting.
 */
package com.veldalia.state.state

import stringdump.StringDumper

import com.veldalia.gtwinterface.GatewayClientHandler
import com.veldalia.gtwinterface.GatewayClientManager
import com.veldalia.state.statemgr.SystemStateManager

class SystemDisconnectingState : SystemBaseState() {
    override val LOGTAG: String = "SystemDisconnectingState"

    override val state: SystemState
        get() = SystemState.Disconnecting

    private val gatewayHandler : GatewayClientHandler = GatewayClientHandler()

    /** init state  */
    init {
        StringDumper.dump("SystemStateManager state : ", statusLabel)
    }

    override fun initState() {

        // try the disconnection request
        SystemStateManager.get().sendLogoutRequest()

        // put a timer to force the connection close
        SystemStateManager.get().startTimer(1000)
    }

    /**
     * Stops the timer armed in initState so that a pending expiry does not reach whichever state
     * comes next.
     */
    override fun leavingState() {
        // stop the timer
        SystemStateManager.get().stopTimer()
    }
    /** Other Events
     */
    override fun onLogoutResp() {
        SystemStateManager.get().goToState(SystemState.Disconnected)
    }

    override fun onBackgroundWakeUp() {
        // reconnect
        onStart()
    }

    override fun onStart() {
        // A still-open link is dropped first so that Connecting starts from a closed connection;
        // any other status skips the disconnect.
        if (gatewayHandler.getStatus() == GatewayClientManager.GatewayClientStatus.connected) {
            gatewayHandler.disconnect()
        }
        SystemStateManager.get().goToState(SystemState.Connecting)
    }

    override fun onGatewayConnectionError() {
        SystemStateManager.get().goToState(SystemState.Disconnected)
    }

    /**
     * Forces Disconnected when no logout reply arrived before the timer delay ran out.
     */
    override fun onTimerFired() {
        SystemStateManager.get().goToState(SystemState.Disconnected)
    }
}
