/*
 * Connecting state: it brings the gateway client to a connected status, then hands over to the
 * authentication step. On entry it acts on the client's current status and arms a 10000 ms timer;
 * the timer is stopped when the state is left. On timeout, it disconnects and enters Connecting
 * again to retry. Loss of internet moves to NoInternet, and logout moves to Disconnected.
 */
package com.veldalia.state.state

import com.veldalia.gtwinterface.GatewayClientHandler
import com.veldalia.gtwinterface.GatewayClientManager
import com.veldalia.state.statemgr.SystemStateManager
import com.veldalia.utils.VeldaLiaAppContext
import com.veldalia.utils.VeldaLiaLog

internal class SystemConnectingState : SystemBaseState() {
    override val LOGTAG = "SystemConnectingState"

    override val state: SystemState
        get() = SystemState.Connecting

    private val gatewayHandler = GatewayClientHandler()

    init {
        VeldaLiaLog.d("SystemStateManager state : ${statusLabel}")
    }


    override fun initState() {
        val gatewayStatus = gatewayHandler.getStatus()
        VeldaLiaLog.d("initState gatewayStatus: $gatewayStatus")
        // If the client is already connected, the connection is not repeated. If paused, it is
        // woken. Any other status starts a new connection through the manager.
        when (gatewayStatus) {
            GatewayClientManager.GatewayClientStatus.connected -> {
                onGatewayConnectionSuccess()
            }
            GatewayClientManager.GatewayClientStatus.noInternet -> {
                onInternetLost()
            }
            GatewayClientManager.GatewayClientStatus.connectionPaused -> {
                gatewayHandler.wakeUpFromPause()
            }
            else -> {
                SystemStateManager.get().connectGateway()
            }
        }
        // The timer is armed after the branch, whichever path was taken.
        SystemStateManager.get().startTimer(10000)
    }

    override fun leavingState() {
        SystemStateManager.get().stopTimer()
    }

    override fun onGatewayConnectionSuccess() {
        nextAuthenticationState()
    }

    override fun onGatewayConnectionError() {
        // With network present, the error is ignored here, and the 10000 ms timer then drives the
        // retry.
        if (!VeldaLiaAppContext.hasNetworkConnectivity()) {
            SystemStateManager.get().goToState(SystemState.NoInternet)
        }
    }

    override fun onInternetLost() {
        SystemStateManager.get().goToState(SystemState.NoInternet)
    }

    override fun onTimerFired() {
        VeldaLiaLog.i("onTimer fired")
        // The client is disconnected first, so re-entering Connecting starts from a fresh
        // connection attempt.
        gatewayHandler.disconnect()
        SystemStateManager.get().goToState(SystemState.Connecting)
    }

    override fun onLogout() {
        SystemStateManager.get().goToState(SystemState.Disconnected)
    }

}
