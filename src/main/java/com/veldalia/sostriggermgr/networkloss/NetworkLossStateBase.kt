/*
 * Sets the shared contract of the network-loss states: each reports its NetworkLossState and
 * answers gateway, timer, network and SOS UI events, mostly by asking the NetworkLossManager
 * singleton to go to another state. Every event handler defaults to logging an
 * undefined-transition error, so a state overrides only the events it accepts, and any other event
 * leaves it where it is.
 */
package com.veldalia.sostriggermgr.networkloss

import com.veldalia.utils.VeldaLiaLog
import kotlin.reflect.KFunction

interface NetworkLossStateBase
{
    val networkLossState: NetworkLossManager.NetworkLossState
    // Zero unless a timed state overrides it with its remaining countdown.
    val secondsBeforeNextState: Int get() = 0

    // Hook for releasing the timers or handlers a state starts in its init; it is empty for states
    // that start nothing.
    fun uninit()
    {
    }

    // GW Client events
    fun onServerStartSuccess()
    {
        logUndefinedTransitionError(::onServerStartSuccess)
    }

    fun onServerStartFailed()
    {
        logUndefinedTransitionError(::onServerStartFailed)
    }

    fun onServerStopSuccess()
    {
        logUndefinedTransitionError(::onServerStopSuccess)
    }

    fun onServerStopFailed()
    {
        logUndefinedTransitionError(::onServerStopFailed)
    }

    // Timer Event
    fun onTimerFired()
    {
        logUndefinedTransitionError(::onTimerFired)
    }

    // LocationEvent
    fun onNetworkLost()
    {
        logUndefinedTransitionError(::onNetworkLost)
    }

    fun onNetworkRetrieved()
    {
        logUndefinedTransitionError(::onNetworkRetrieved)
    }

    // SOS UI events
    fun onAlertStopped()
    {
        logUndefinedTransitionError(::onAlertStopped)
    }

    fun onTriggerModeActivated()
    {
        logUndefinedTransitionError(::onTriggerModeActivated)
    }

    // By default, as soon as TriggerMode is "deactivated", any state other than OFF goes to DEACTIVATION.
    fun onTriggerModeDeactivated()
    {
        VeldaLiaLog.i("onTriggerModeDeactivated")
        if (networkLossState != NetworkLossManager.NetworkLossState.OFF)
        {
            NetworkLossManager.get().goTo(NetworkLossManager.NetworkLossState.DEACTIVATION)
        }
    }

    private fun logUndefinedTransitionError(method: KFunction<Any>)
    {
        VeldaLiaLog.e("$networkLossState [${method.name}] - error : undefined transition")
    }

    companion object
    {
        const val ONE_SECOND_IN_MILLISECONDS = 1000L
        // Delay in milliseconds that DEACTIVATION waits for the server's stop answer before it
        // counts as a timeout.
        const val DELAY_BETWEEN_TWO_TRY_SEND_TRACKING_MESSAGES = 5000L
    }
}
