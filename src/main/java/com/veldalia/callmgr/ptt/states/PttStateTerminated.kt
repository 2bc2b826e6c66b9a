/*
 * Transient end state: after the base entry logging it moves straight to Off, ready for the next
 * press.
 */
package com.veldalia.callmgr.ptt.states

import com.veldalia.callmgr.ptt.PttManager
import com.veldalia.callmgr.ptt.PttState

class PttStateTerminated : PttBaseState() {

    override fun getPttState() = PttState.Terminated

    override fun getStatusLabel(): String {
        return "PttStateTerminated"
    }

    override fun initState() {
        super.initState()

        PttManager.get().goToState(PttState.Off)
    }
}
