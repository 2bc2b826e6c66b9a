package com.veldalia.callmgr.ptt.states

import com.veldalia.callmgr.CallManager
import com.veldalia.callmgr.ptt.PttManager
import com.veldalia.callmgr.ptt.PttState
import com.veldalia.gtwinterface.messages.call.MsgTxOffReq2

/**
 * Transient state: it stops with USER_RELEASE and leaves during initState.
 */
class PttStateStopRecord : PttBaseState() {

    // Stop transmission on user release
    // End of transmission
    // Switch to "TxOffSound" if "Roger" option is configured or to "Terminated" finite state
    override fun getPttState() = PttState.StopRecord

    override fun getStatusLabel(): String {
        return "PttStateStopRecord"
    }

    override fun initState() {
        super.initState()

        PttManager.get().stopPTT(CallManager.PttOffCause.USER_RELEASE)
        PttManager.get().sendPTTOffReq(MsgTxOffReq2.Tx_OFF_REASON_USER_RELEASE)

        // With the roger beep the path is TxOffSound, then Terminated, then Off.
        PttManager.get().goToState(
            if (PttManager.get().playRogerBeep)
                PttState.TxOffSound
            else
                PttState.Terminated
        )
    }
}
