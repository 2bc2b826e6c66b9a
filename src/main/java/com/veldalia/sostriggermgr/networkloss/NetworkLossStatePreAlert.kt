/*
 * Counts down to the alert once network loss has outlasted monitoring. Unlike NETWORK_LOST, the
 * deadline starts at entry time plus the pre-alert time. Each one-second tick re-arms the timer
 * and republishes STATE_CHANGED with PRE_ALERT, and a tick with no whole second left moves to
 * ALERT. Getting the network back returns to MONITORING, and uninit stops the timer.
 */
package com.veldalia.sostriggermgr.networkloss

import com.veldalia.sostriggermgr.SOSTriggerHandler
import com.veldalia.sostriggermgr.TriggerMode
import com.veldalia.utils.VeldaLiaLog
import java.util.Date

class NetworkLossStatePreAlert : NetworkLossStateBase
{
    private val triggerHandler: SOSTriggerHandler = SOSTriggerHandler()
    private val nextStateDateTime: Long

    init
    {
        // Compute next state
        nextStateDateTime =
            Date().time + (triggerHandler.getTriggerModePreAlertTime(TriggerMode.NETWORK_LOSS) * NetworkLossStateBase.ONE_SECOND_IN_MILLISECONDS)

        // Start Timer
        NetworkLossManager.get().startTimer(NetworkLossStateBase.ONE_SECOND_IN_MILLISECONDS)
    }

    override fun uninit()
    {
        VeldaLiaLog.i("uninit")
        NetworkLossManager.get().stopTimer()
    }

    override val networkLossState get() = NetworkLossManager.NetworkLossState.PRE_ALERT

    // The value is truncated to whole seconds: 1500 ms left gives 1, and any time past the
    // deadline gives a negative number.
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
        // A value of 0 already counts as reached, because less than a full second is left.
        if (secondsBeforeNextState > 0)
        {
            // StateNextState is not reached, notify current state of next state
            NetworkLossManager.get().notify(NetworkLossHandler.NetworkLossEvent.STATE_CHANGED, NetworkLossManager.NetworkLossState.PRE_ALERT)
            // Restart timer
            NetworkLossManager.get().startTimer(NetworkLossStateBase.ONE_SECOND_IN_MILLISECONDS)
        }
        else
        {
            // State Next State is reached
            NetworkLossManager.get().goTo(NetworkLossManager.NetworkLossState.ALERT)
        }
    }
}
