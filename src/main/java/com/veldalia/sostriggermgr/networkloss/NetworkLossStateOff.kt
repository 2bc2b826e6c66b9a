/*
 * Idle state whose only accepted event, trigger mode activation, moves to ACTIVATION. The
 * inherited deactivation default does nothing here because it skips OFF.
 */
package com.veldalia.sostriggermgr.networkloss

import com.veldalia.utils.VeldaLiaLog

class NetworkLossStateOff() : NetworkLossStateBase
{
    override val networkLossState get() = NetworkLossManager.NetworkLossState.OFF

    override fun onTriggerModeActivated()
    {
        VeldaLiaLog.i("onTriggerModeActivated")
        NetworkLossManager.get().goTo(NetworkLossManager.NetworkLossState.ACTIVATION)
    }
}
