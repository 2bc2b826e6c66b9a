package com.veldalia.sostriggermgr.heartrate

import com.veldalia.utils.VeldaLiaLog

/**
 * Active monitoring state for watch-based heart rate trigger mode.
 *
 * Subscribes to heart rate data from the watch. When the heart rate is reported
 * abnormal, transitions to the abnormal heart rate state.
 *
 * Transitions:
 *  - onHeartRateAbnormal -> [HeartRateState.HEART_RATE_ABNORMAL]
 *  - onWatchNotWorn -> [WatchNotWornState]
 *  - onTriggerModeDeactivated -> [HeartRateStateOff]
 */
internal class HeartRateStateMonitoring : HeartRateStateBase {
    override fun getHeartRateState() = HeartRateState.HEART_RATE_MONITORING

    /**
     * Each entry subscribes again and resets the time since abnormal to -1, clearing any earlier
     * abnormal episode.
     */
    init {
        VeldaLiaLog.d("HeartRateStateMonitoring")
        heatRateManager.registerToHeartRateMonitoring()
        heatRateManager.setTimeSinceAbnormal(-1L)
    }

    override fun uninit() {
        VeldaLiaLog.d("uninit")
    }

    override fun onHeartRateAbnormal() {
       heatRateManager.goToState(HeartRateState.HEART_RATE_ABNORMAL)
    }

    /**
     * It unsubscribes before moving to OFF, because the inherited default only switches state.
     */
    override fun onTriggerModeDeactivated() {
        heatRateManager.currentBpm = -1
        heatRateManager.unregisterToHeartRateMonitoring()
        heatRateManager.goToState(HeartRateState.OFF)
    }

    /**
     * This clears the BPM to -1. Unsubscribing is left to the WatchNotWornState init.
     */
    override fun onWatchNotWorn() {
        heatRateManager.currentBpm = -1
        heatRateManager.goToState(HeartRateState.WATCH_NOT_WORN)
    }
}
