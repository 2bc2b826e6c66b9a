/*
 * Waits for the security rules to be ready before events are downloaded. Setup arms a timer of
 * 5000. Readiness moves on to DownloadingEvents, logout goes through Disconnecting, and a gateway
 * error goes to ConnectionLost. On timeout the state requests itself again.
 */
package com.veldalia.state.state

import stringdump.StringDumper

import com.veldalia.state.statemgr.SystemStateManager
import com.veldalia.utils.VeldaLiaLog

class SystemDownloadingSecurityRulesState : SystemBaseState() {
    override val LOGTAG: String = "SystemDownloadingSecurityRulesState"

    override val state: SystemState
        get() = SystemState.DownloadingSecurityRules

    /** init state  */
    init {
        StringDumper.dump("SystemStateManager state : ", statusLabel)
    }

    override fun initState() {
        SystemStateManager.get().startTimer(5000)
    }

    /** onLeaving state */
    override fun leavingState() {
        SystemStateManager.get().stopTimer()
    }
    /** Other Events  */
    override fun onSecurityRulesReady() {
        SystemStateManager.get().goToState(SystemState.DownloadingEvents)
    }

    override fun onLogout() {
        SystemStateManager.get().goToState(SystemState.Disconnecting)
    }

    override fun onGatewayConnectionError() {
        SystemStateManager.get().goToState(SystemState.ConnectionLost)
    }

    override fun onTimerFired() {
        VeldaLiaLog.i("onTimer fired")
        // Targets this same state with no retry counter, unlike the two-retry limit used while
        // downloading events.
        SystemStateManager.get().goToState(SystemState.DownloadingSecurityRules)
    }
}
