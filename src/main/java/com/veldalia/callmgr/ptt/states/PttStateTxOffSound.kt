/*
 * Plays the tx-off sound on entry and moves to Terminated only when the player reports completion.
 * No timer is set, so the state lasts as long as the sound.
 */
package com.veldalia.callmgr.ptt.states

import com.veldalia.callmgr.ptt.PttManager
import com.veldalia.callmgr.ptt.PttState
import com.veldalia.utils.SoundPlayer
import com.veldalia.utils.VeldaLiaSoundPlayer

class PttStateTxOffSound : PttBaseState() {

    override fun getPttState() = PttState.TxOffSound

    override fun getStatusLabel(): String {
        return "PttStateTxOffSound"
    }

    override fun initState() {
        super.initState()

        VeldaLiaSoundPlayer.txOffSound(object : SoundPlayer.Listener {
            override fun onComplete() {
                PttManager.get().goToState(PttState.Terminated)
            }
        })
    }
}
