/*
 * Idle state with only a label, so every event falls back to the base defaults.
 */
package com.veldalia.callmgr.ptt.states

import com.veldalia.callmgr.ptt.PttState

class PttStateDeactivated : PttBaseState() {

    override fun getPttState() = PttState.Deactivated

    override fun getStatusLabel(): String {
        return "PttStateDeactivated"
    }
}
