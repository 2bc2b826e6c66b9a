/*
 * Handles the network-loss state entered when the server did not answer a start-trigger-mode
 * request. Building the state sends the start request and arms a 5000 ms timer, and each timer
 * expiry repeats both. Through NetworkLossManager.goTo, a server failure moves to
 * START_FAILED_SERVER_RESPONSE_ERROR, a success moves to MONITORING, and trigger-mode deactivation
 * moves to OFF.
 */
package com.veldalia.sostriggermgr.networkloss

import com.veldalia.utils.VeldaLiaLog

internal class NetworkLossStateStartFailedServerResponseTimeOut constructor(): NetworkLossStateBase {

    companion object {
        private const val START_TRIGGER_MODE_RETRY_DELAY = 5000L
    }

    init {
        // Sending from init means the first retry goes out as soon as this state object is built.
        sendStartTriggerModeMessage()
    }

    private fun sendStartTriggerModeMessage() {
        NetworkLossManager.get().sendStartTriggerModeMessage()
        NetworkLossManager.get().startTimer(START_TRIGGER_MODE_RETRY_DELAY)
    }

    override val networkLossState: NetworkLossManager.NetworkLossState get() {
        return NetworkLossManager.NetworkLossState.START_FAILED_SERVER_RESPONSE_TIMEOUT
    }

    override fun onServerStartFailed() {
        VeldaLiaLog.i("onServerStartFailed")
        NetworkLossManager.get().goTo(NetworkLossManager.NetworkLossState.START_FAILED_SERVER_RESPONSE_ERROR)
    }

    override fun onServerStartSuccess() {
        VeldaLiaLog.i("onServerStartSuccess")
        NetworkLossManager.get().goTo(NetworkLossManager.NetworkLossState.MONITORING)
    }

    override fun onTimerFired() {
        VeldaLiaLog.i("onTimerFired")
        sendStartTriggerModeMessage()
    }

    override fun onTriggerModeDeactivated() {
        VeldaLiaLog.i("onTriggerModeDeactivated")
        NetworkLossManager.get().goTo(NetworkLossManager.NetworkLossState.OFF)
    }

    override fun uninit() {
        VeldaLiaLog.i("uninit")
        // The timer is held by NetworkLossManager, so uninit stops it rather than leaving a retry
        // pending.
        NetworkLossManager.get().stopTimer()
    }
}
