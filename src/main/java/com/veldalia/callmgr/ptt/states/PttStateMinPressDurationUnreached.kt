/*
 * Ends a press that was too short. On entry it stops the PTT with a user-release cause, sends the
 * off request, and plays the tx-off sound. It moves to Off when the sound reports completion, or
 * sooner if a further release arrives.
 */
package com.veldalia.callmgr.ptt.states

import com.veldalia.callmgr.CallManager
import com.veldalia.callmgr.ptt.PttManager
import com.veldalia.callmgr.ptt.PttState
import com.veldalia.utils.SoundPlayer
import com.veldalia.utils.VeldaLiaSoundPlayer

class PttStateMinPressDurationUnreached: PttBaseState() {

    // min press duration not reached
    // play "txOff" sound
    // sent stop transmission request
    // switch to state Off

    override fun getPttState() = PttState.MinPressDurationUnreached

    override fun getStatusLabel(): String {
        return "PttStateMinPressDurationUnreached"
    }

    override fun initState() {
        super.initState()

        PttManager.get().stopPTT(CallManager.PttOffCause.USER_RELEASE)
        PttManager.get().sendPTTOffReq()

        VeldaLiaSoundPlayer.txOffSound(object : SoundPlayer.Listener {
            override fun onComplete() {
                PttManager.get().goToState(PttState.Off)
            }
        })
    }

    override fun onReleasePttButton(isLessMinDuration: Boolean) {
        PttManager.get().goToState(PttState.Off)
    }
}
