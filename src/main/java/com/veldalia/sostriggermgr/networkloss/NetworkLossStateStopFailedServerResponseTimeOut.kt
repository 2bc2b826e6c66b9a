/*
 * Retries a stop-trigger-mode request until the server responds. init sends the request and arms a
 * 5000 ms timer through NetworkLossManager, and each onTimerFired sends and re-arms again. A stop
 * failure moves to STOP_FAILED_SERVER_RESPONSE_ERROR and a stop success moves to OFF via goTo.
 * uninit cancels the manager's timer.
 */
package com.veldalia.sostriggermgr.networkloss

import com.veldalia.utils.VeldaLiaLog

/**
 * Network loss trigger mode could not be stopped on server because server did not answer; the stop request is sent again on each timer expiry.
 */
internal class NetworkLossStateStopFailedServerResponseTimeOut constructor(): NetworkLossStateBase {

    companion object {
        private const val STOP_TRIGGER_MODE_RETRY_DELAY = 5000L
    }

    init {
        sendStopTriggerModeMessage()
    }

    private fun sendStopTriggerModeMessage() {
        NetworkLossManager.get().sendStopTriggerModeMessage()
        // Re-arming after every send keeps retries 5000 ms apart for as long as no server answer
        // arrives.
        NetworkLossManager.get().startTimer(STOP_TRIGGER_MODE_RETRY_DELAY)
    }

    override val networkLossState: NetworkLossManager.NetworkLossState get() {
        return NetworkLossManager.NetworkLossState.STOP_FAILED_SERVER_RESPONSE_TIMEOUT
    }

    override fun onServerStopFailed() {
        VeldaLiaLog.i("onServerStopFailed")
        NetworkLossManager.get().goTo(NetworkLossManager.NetworkLossState.STOP_FAILED_SERVER_RESPONSE_ERROR)
    }

    override fun onServerStopSuccess() {
        VeldaLiaLog.i("onServerStopSuccess")
        NetworkLossManager.get().goTo(NetworkLossManager.NetworkLossState.OFF)
    }

    override fun onTimerFired() {
        VeldaLiaLog.i("onTimerFired")
        sendStopTriggerModeMessage()
    }

    override fun uninit() {
        VeldaLiaLog.i("uninit")
        NetworkLossManager.get().stopTimer()
    }
}
