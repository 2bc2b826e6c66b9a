/*
 * Handles only two events after creation has failed: logout returns to Disconnected and start
 * retries through Connecting. Every other event falls to the SystemBaseState handlers.
 */
package com.veldalia.state.state

import stringdump.StringDumper

import com.veldalia.state.statemgr.SystemStateManager

class SystemCreationFailedState : SystemBaseState() {
    override val LOGTAG: String = "SystemCreationFailedState"

    override val state: SystemState
        get() = SystemState.CreationFailed

    /** init state  */
    init {
        StringDumper.dump("SystemStateManager state : ", statusLabel)
    }

    /** Other Events  */
    override fun onLogout() {
        SystemStateManager.get().goToState(SystemState.Disconnected)
    }

    override fun onStart() {
        SystemStateManager.get().goToState(SystemState.Connecting)
    }

}
