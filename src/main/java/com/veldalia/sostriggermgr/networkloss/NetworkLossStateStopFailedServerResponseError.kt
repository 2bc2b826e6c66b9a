package com.veldalia.sostriggermgr.networkloss

/**
 * Network loss trigger mode could not be stopped on server because server answered with an error.
 */
internal class NetworkLossStateStopFailedServerResponseError: NetworkLossStateBase {

    /**
     * Only reports its state; it sends nothing and starts no timer.
     */
    override val networkLossState: NetworkLossManager.NetworkLossState get() {
        return NetworkLossManager.NetworkLossState.STOP_FAILED_SERVER_RESPONSE_ERROR
    }
}
