package com.veldalia.callmgr.ptt.states

import com.veldalia.callmgr.CallManager
import com.veldalia.callmgr.ptt.PttManager
import com.veldalia.callmgr.ptt.PttState

/**
 * The next state is chosen inside initState, so this state is left at once.
 */
class PttStateStopByServer : PttBaseState() {

    // Server stopped the transmission while in state PTT On
    // Stop transmission
    // Switch to state "TxOffSound" if the "Roger" option is configured or to state "Terminated"

    override fun getPttState() = PttState.StopByServer

    override fun getStatusLabel(): String {
        return "PttStateStopByServer"
    }

    override fun initState() {
        super.initState()

        // SERVER_RELEASE keeps this stop apart from the user-release stop in StopRecord.
        PttManager.get().stopPTT(CallManager.PttOffCause.SERVER_RELEASE)

        PttManager.get().goToState(
            if (PttManager.get().playRogerBeep)
                PttState.TxOffSound
            else
                PttState.Terminated
        )
    }
}
