package com.veldalia.callmgr.ptt.states

import com.veldalia.callmgr.ptt.PttManager
import com.veldalia.callmgr.ptt.PttState

/**
 * Transient state that returns straight to Off, with no sound.
 */
class PttStateUnauthorized : PttBaseState() {

    // Unauthorised Ptt transmission

    override fun getPttState() = PttState.Unauthorized

    override fun getStatusLabel(): String {
        return "PttStateUnauthorized"
    }

    override fun initState() {
        super.initState()

        PttManager.get().goToState(PttState.Off)
    }
}
