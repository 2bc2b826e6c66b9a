/*
 * Active transmission. Entry starts the PTT. A server stop leads to StopByServer, an unauthorized
 * answer leads to Unauthorized, and a release leads to MinPressDurationUnreached or to StopRecord,
 * depending on the press duration.
 */
package com.veldalia.callmgr.ptt.states

import com.veldalia.callmgr.ptt.PttManager
import com.veldalia.callmgr.ptt.PttState

class PttStateOn : PttBaseState() {

    override fun getPttState() = PttState.On

    override fun getStatusLabel(): String {
        return "PttStateOn"
    }

    override fun initState() {
        super.initState()

        PttManager.get().startPTT()
    }

    override fun onPttStopByServer() {
        PttManager.get().goToState(PttState.StopByServer)
    }

    override fun onReleasePttButton(isLessMinDuration: Boolean) {
        if (isLessMinDuration)
            PttManager.get().goToState(PttState.MinPressDurationUnreached)
        else
            PttManager.get().goToState(PttState.StopRecord)
    }

    override fun onServerRespUnauthorized() {
        PttManager.get().goToState(PttState.Unauthorized)
    }
}
