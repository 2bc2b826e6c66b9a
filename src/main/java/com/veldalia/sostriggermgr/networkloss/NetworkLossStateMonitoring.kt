/*
 * Watches for network loss while the trigger mode is active. The state registers a location
 * handler and location updates when built, and uninit deregisters both in reverse order. Its only
 * accepted event, network lost, moves to NETWORK_LOST.
 */
package com.veldalia.sostriggermgr.networkloss

import com.veldalia.locmgr.LocHandler
import com.veldalia.utils.VeldaLiaLog

class NetworkLossStateMonitoring : NetworkLossStateBase
{
    private val locHandler: LocHandler = LocHandler()

    init
    {
        // Register to Localisation handler to get event back
        locHandler.registerHandler()
        locHandler.registerLocationUpdate()
    }

    override fun uninit()
    {
        VeldaLiaLog.i("uninit")
        locHandler.deregisterLocationUpdate()
        locHandler.deregisterHandler()
    }

    override val networkLossState get() = NetworkLossManager.NetworkLossState.MONITORING

    override fun onNetworkLost()
    {
        VeldaLiaLog.i("onNetworkLost")
        NetworkLossManager.get().goTo(NetworkLossManager.NetworkLossState.NETWORK_LOST)
    }
}
