package com.veldalia.sostriggermgr.networkloss

import com.veldalia.utils.VeldaLiaLog

/**
 * This state is used while a network loss alert is running.
 */
class NetworkLossStateAlert: NetworkLossStateBase {

    override val networkLossState: NetworkLossManager.NetworkLossState get() {
        return NetworkLossManager.NetworkLossState.ALERT
    }

    override fun onAlertStopped() {
        VeldaLiaLog.i("onAlertStopped")
        // Stopping an alert restarts activation, which sends a new start request with a fresh
        // context id.
        NetworkLossManager.get().goTo(NetworkLossManager.NetworkLossState.ACTIVATION)
    }
}
