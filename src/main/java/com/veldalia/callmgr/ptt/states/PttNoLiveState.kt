package com.veldalia.callmgr.ptt.states

import com.veldalia.callmgr.ptt.PttManager
import com.veldalia.callmgr.ptt.PttState

/**
 * The only way out of NoLive is onLiveConnectionRetrieved, apart from the base defaults for a
 * release or a lost connection.
 */
class PttNoLiveState : PttBaseState() {

    // Machine state awaits reconnection
    // Status switch to "Deactivated" if live not confirmed else to "Off"

    override fun getPttState() = PttState.NoLive

    override fun getStatusLabel(): String {
        return "PttStateNoLive"
    }

    override fun onLiveConnectionRetrieved(isConfirmed: Boolean) {
        PttManager.get().goToState(if(isConfirmed)PttState.Off else PttState.Deactivated)
    }
}
