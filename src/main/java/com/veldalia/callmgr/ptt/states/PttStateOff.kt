package com.veldalia.callmgr.ptt.states

import com.veldalia.callmgr.ptt.PttManager
import com.veldalia.callmgr.ptt.PttState

/**
 * Idle state: only a press starts a transmission.
 */
class PttStateOff : PttBaseState() {

    // Waiting for a press on the PTT button to start a transmission

    override fun getPttState() = PttState.Off

    override fun getStatusLabel(): String {
        return "PttStateOff"
    }

    override fun onPressPttButton() {
        PttManager.get().goToState(PttState.GrantRequest)
    }

    /**
     * Empty on purpose, so a release here does not take the base default to StopRecord.
     */
    override fun onReleasePttButton(isLessMinDuration: Boolean) {}
}
