/*
 * Activation state: building it enables the network-loss preference, sends the start trigger-mode
 * message and arms a 5-second timer, and the server reply, timeout or user deactivation then picks
 * the next state through goTo, which calls uninit first.
 */
package com.veldalia.sostriggermgr.networkloss

import com.veldalia.settings.VeldaLiaSettingsProxy
import com.veldalia.sostriggermgr.TriggerMode
import com.veldalia.utils.VeldaLiaLog

/**
 * This state is used when the Network Loss has just been activated by the user, before the server has come up with a start response message.
 */
class NetworkLossStateActivation: NetworkLossStateBase {

    init {
        VeldaLiaSettingsProxy.writeBooleanPref(TriggerMode.NETWORK_LOSS.triggerModeToPreferenceKey(), true)
        NetworkLossManager.get().sendStartTriggerModeMessage()
        // startTimer clears any pending callback, then after 5000 ms without a server reply
        // onTimerFired moves to START_FAILED_SERVER_RESPONSE_TIMEOUT.
        NetworkLossManager.get().startTimer(5000)
    }

    override val networkLossState: NetworkLossManager.NetworkLossState get() {
        return NetworkLossManager.NetworkLossState.ACTIVATION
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
        NetworkLossManager.get().goTo(NetworkLossManager.NetworkLossState.START_FAILED_SERVER_RESPONSE_TIMEOUT)
    }

    override fun onTriggerModeDeactivated() {
        VeldaLiaLog.i("onTriggerModeDeactivated")
        NetworkLossManager.get().goTo(NetworkLossManager.NetworkLossState.OFF)
    }

    override fun uninit() {
        VeldaLiaLog.i("uninit")
        // Removing the pending timeout keeps onTimerFired from reaching whichever state goTo
        // builds next.
        NetworkLossManager.get().stopTimer()
    }
}
