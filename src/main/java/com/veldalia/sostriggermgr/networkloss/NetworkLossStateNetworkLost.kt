/*
 * Counts down from the last gateway message to the pre-alert. The deadline is fixed at
 * construction. A one-second timer then re-arms on each tick and republishes STATE_CHANGED with
 * NETWORK_LOST, so listeners can read the shrinking secondsBeforeNextState. Once no whole second
 * is left, the state moves to PRE_ALERT, and getting the network back returns to MONITORING.
 */
package com.veldalia.sostriggermgr.networkloss

import com.veldalia.gtwinterface.GatewayClientHandler
import com.veldalia.sostriggermgr.SOSTriggerHandler
import com.veldalia.sostriggermgr.TriggerMode
import com.veldalia.utils.VeldaLiaLog
import java.util.Date

class NetworkLossStateNetworkLost : NetworkLossStateBase
{
    private val triggerHandler: SOSTriggerHandler = SOSTriggerHandler()
    private val gatewayClientHandler = GatewayClientHandler()
    private val nextStateDateTime: Long

    init
    {
        // Compute date time of next state
        val lastMessageReceivedDateTime = gatewayClientHandler.lastMessageReceivedDateTime
        // The deadline is anchored to the last received message, not to entry time. With a 30 s
        // monitoring pre-alert time and a last message 25 s ago, only about 5 s remain.
        nextStateDateTime =
            lastMessageReceivedDateTime + (triggerHandler.getTriggerModeMonitoringPreAlertTime(TriggerMode.NETWORK_LOSS) * NetworkLossStateBase.ONE_SECOND_IN_MILLISECONDS)

        // Start Timer
        NetworkLossManager.get().startTimer(NetworkLossStateBase.ONE_SECOND_IN_MILLISECONDS)
    }

    override fun uninit()
    {
        VeldaLiaLog.i("uninit")
        NetworkLossManager.get().stopTimer()
    }

    override val networkLossState get() = NetworkLossManager.NetworkLossState.NETWORK_LOST

    // Integer division truncates, so 1999 ms left gives 1 and 999 ms gives 0. Past the deadline
    // the value is negative, and the next tick then leaves the state.
    override val secondsBeforeNextState get() : Int = ((nextStateDateTime - Date().time) / NetworkLossStateBase.ONE_SECOND_IN_MILLISECONDS).toInt()

    override fun onNetworkRetrieved()
    {
        VeldaLiaLog.i("onNetworkRetrieved")
        NetworkLossManager.get().goTo(NetworkLossManager.NetworkLossState.MONITORING)
    }

    override fun onTimerFired()
    {
        VeldaLiaLog.i("onTimerFired")
        var secondsBeforeNextState = secondsBeforeNextState
        if (secondsBeforeNextState > 0)
        {
            // StateNextState is not reached, notify current state of next state
            NetworkLossManager.get().notify(NetworkLossHandler.NetworkLossEvent.STATE_CHANGED, NetworkLossManager.NetworkLossState.NETWORK_LOST)
            // Restart timer
            NetworkLossManager.get().startTimer(NetworkLossStateBase.ONE_SECOND_IN_MILLISECONDS)
        }
        else
        {
            // State Next State is reached
            NetworkLossManager.get().goTo(NetworkLossManager.NetworkLossState.PRE_ALERT)
        }
    }
}
