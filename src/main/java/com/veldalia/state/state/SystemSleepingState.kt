/*
 * Parked while the gateway sleeps. A wake-up restarts the connection at Connecting, logout goes to
 * Disconnected, and any other event is left to SystemBaseState.
 */
package com.veldalia.state.state

import stringdump.StringDumper

import com.veldalia.state.statemgr.SystemStateManager

class SystemSleepingState : SystemBaseState() {
    override val LOGTAG: String = "SystemSleepingState"

    override val state: SystemState
        get() = SystemState.Sleeping

    /** init state  */
    init {
        StringDumper.dump("SystemStateManager state : ", statusLabel)
    }

    /** Other Events  */
    override fun onLogout() {
        SystemStateManager.get().goToState(SystemState.Disconnected)
    }

    override fun onWakeUp() {
        SystemStateManager.get().goToState(SystemState.Connecting)
    }
}
