/*
 * Holds the START_FAILED_SERVER_RESPONSE_ERROR state. It accepts only trigger mode deactivation
 * and then goes straight to OFF, skipping the DEACTIVATION stop message.
 */
package com.veldalia.sostriggermgr.networkloss

import com.veldalia.utils.VeldaLiaLog

class NetworkLossStateStartFailedServerResponseError : NetworkLossStateBase
{
    override val networkLossState get() = NetworkLossManager.NetworkLossState.START_FAILED_SERVER_RESPONSE_ERROR

    override fun onTriggerModeDeactivated()
    {
        VeldaLiaLog.i("onTriggerModeDeactivated")
        NetworkLossManager.get().goTo(NetworkLossManager.NetworkLossState.OFF)
    }
}
