/*
 * Handles the wait after the trigger mode is turned off. Entering the state sends the stop message
 * and arms a 5-second timer. A stop success leads to OFF, a stop failure to the response-error
 * state, and a timer that fires first to the timeout state. Uninit stops the timer so it cannot
 * fire after the state is left.
 */
package com.veldalia.sostriggermgr.networkloss

import com.veldalia.utils.VeldaLiaLog

class NetworkLossStateDeactivation : NetworkLossStateBase
{
    // Runs on construction, so the message goes out once for each entry into this state.
    init
    {
        // Send deactivation message to server
        NetworkLossManager.get().sendStopTriggerModeMessage()
        // Start state TimeOut
        NetworkLossManager.get().startTimer(NetworkLossStateBase.DELAY_BETWEEN_TWO_TRY_SEND_TRACKING_MESSAGES)
    }

    override fun uninit()
    {
        VeldaLiaLog.i("uninit")
        NetworkLossManager.get().stopTimer()
    }

    override val networkLossState get() = NetworkLossManager.NetworkLossState.DEACTIVATION

    override fun onServerStopSuccess()
    {
        VeldaLiaLog.i("onServerStopSuccess")
        NetworkLossManager.get().goTo(NetworkLossManager.NetworkLossState.OFF)
    }

    override fun onServerStopFailed()
    {
        VeldaLiaLog.i("onServerStopFailed")
        NetworkLossManager.get().goTo(NetworkLossManager.NetworkLossState.STOP_FAILED_SERVER_RESPONSE_ERROR)
    }

    override fun onTimerFired()
    {
        VeldaLiaLog.i("onTimerFired")
        NetworkLossManager.get().goTo(NetworkLossManager.NetworkLossState.STOP_FAILED_SERVER_RESPONSE_TIMEOUT)
    }
}
