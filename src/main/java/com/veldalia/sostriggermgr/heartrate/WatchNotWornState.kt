package com.veldalia.sostriggermgr.heartrate

import com.veldalia.utils.VeldaLiaLog

/**
 * State when the watch is not worn.
 *
 * Unregisters from heart rate monitoring and waits for the watch to be worn again.
 *
 * Transitions:
 *  - onWatchWorn -> [HeartRateStateMonitoring]
 *  - onTriggerModeDeactivated -> [HeartRateStateOff]
 */
internal class WatchNotWornState : HeartRateStateBase {

    override fun getHeartRateState() = HeartRateState.WATCH_NOT_WORN

    /**
     * There is no unregister here, since init already unsubscribed on entry.
     */
    override fun onTriggerModeDeactivated() {
        heatRateManager.currentBpm = -1
        heatRateManager.goToState(HeartRateState.OFF)
    }

    override fun onWatchWorn() {
        heatRateManager.goToState(HeartRateState.HEART_RATE_MONITORING)
    }

    /**
     * This runs on entry, stopping heart rate readings while the watch is off. Monitoring
     * subscribes again once it is worn.
     */
    init {
        VeldaLiaLog.w("WatchNotWornState")
        heatRateManager.unregisterToHeartRateMonitoring()
    }

}
