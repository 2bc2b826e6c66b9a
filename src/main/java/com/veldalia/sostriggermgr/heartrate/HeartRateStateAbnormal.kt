/*
 * Abnormal heart-rate state: entering it records the time and arms a 15-second timer, which moves
 * to pre-alert unless a normal reading first returns to monitoring. goToState uninits this state
 * on every exit, which cancels the pending timer.
 */
package com.veldalia.sostriggermgr.heartrate

import com.veldalia.utils.VeldaLiaLog

class HeartRateStateAbnormal : HeartRateStateBase {
    /**
     * Milliseconds before the pre-alert; declared above the init block so it already holds its
     * value when the timer is armed.
     */
    private val preAlertTime: Long = 15000
    override fun getHeartRateState(): HeartRateState
        = HeartRateState.HEART_RATE_ABNORMAL
    override fun getSecondsBeforeNextState(): Int
        = super.getSecondsBeforeNextState()

    override fun onTriggerModeActivated() {
        super.onTriggerModeActivated()
    }

    override fun onTriggerModeDeactivated() {
        // Clears bpm and stops sensor updates before switching off.
        heatRateManager.currentBpm = -1
        heatRateManager.unregisterToHeartRateMonitoring()
        heatRateManager.goToState(HeartRateState.OFF)
    }

    override fun onTimerFired() {
        heatRateManager.goToState(HeartRateState.HEART_RATE_PREALERT)
    }

    override fun onHeartRateNormal() {
        heatRateManager.goToState(HeartRateState.HEART_RATE_MONITORING)
    }

    override fun onHeartRateAbnormal() {
        super.onHeartRateAbnormal()
    }

    override fun onWatchNotWornOrUnreliable() {
        // Unreliable data drops back to monitoring, whereas an explicit not-worn report goes to
        // WATCH_NOT_WORN.
        heatRateManager.currentBpm = -1
        heatRateManager.goToState(HeartRateState.HEART_RATE_MONITORING)
    }

    override fun onWatchNotWorn() {
        heatRateManager.currentBpm = -1
        heatRateManager.goToState(HeartRateState.WATCH_NOT_WORN)
    }

    override fun onWatchWorn() {
        super.onWatchWorn()
    }

    override fun onPreAlertCancelled() {
        super.onPreAlertCancelled()
    }

    override fun onAlertEnded() {
        super.onAlertEnded()
    }

    override fun uninit() {
        VeldaLiaLog.d("uninit")
        heatRateManager.stopTimer()
    }

    init {
        VeldaLiaLog.d("HeartRateStateAbnormal")
        heatRateManager.startTimer(preAlertTime)
        // Read by getTimeSinceAbnormal as seconds since this entry.
        heatRateManager.setTimeSinceAbnormal(System.currentTimeMillis())
    }
}
