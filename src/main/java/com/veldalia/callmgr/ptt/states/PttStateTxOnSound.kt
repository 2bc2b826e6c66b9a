/*
 * Plays the tx-on sound after a grant and then decides the next state. It goes to On if the button
 * is still held, or to MinPressDurationUnreached if it was released meanwhile. A 2000 ms timer
 * makes the same decision if the sound is late, and mStateActive lets only the first trigger act.
 */
package com.veldalia.callmgr.ptt.states

import com.veldalia.callmgr.ptt.PttManager
import com.veldalia.callmgr.ptt.PttState
import com.veldalia.utils.LightweightTimer
import com.veldalia.utils.SoundPlayer
import com.veldalia.utils.VeldaLiaSoundPlayer

class PttStateTxOnSound : PttBaseState() {

    /**
     * Set by a release during the sound and read once in onSoundComplete.
     */
    private var pttButtonReleased = false

    // Moves on even if the tx-on sound does not report completion in time
    private var mResetTimer = LightweightTimer(2000) { onSoundComplete() }

    // True only while this state is current, so a late sound callback is ignored
    private var mStateActive = false

    override fun getPttState() = PttState.TxOnSound

    override fun getStatusLabel(): String {
        return "PttStateTxOnSound"
    }

    override fun initState() {
        super.initState()
        mStateActive = true
        mResetTimer.start()

        VeldaLiaSoundPlayer.txOnSound(object : SoundPlayer.Listener {
            override fun onComplete() {
                onSoundComplete()
            }
        })

    }

    override fun endState() {
        super.endState()
        mStateActive = false
        mResetTimer.stop()
    }

    override fun onReleasePttButton(isLessMinDuration: Boolean) {
        pttButtonReleased = true
    }

    private fun onSoundComplete() {
        // For example, if the sound ends at 1500 ms, this call acts and clears the flag, so a
        // timer firing at 2000 ms returns here.
        if (!mStateActive) return
        mStateActive = false
        if (!pttButtonReleased) {
            PttManager.get().goToState(PttState.On)
        } else {
            PttManager.get().goToState(PttState.MinPressDurationUnreached)
        }
    }
}
