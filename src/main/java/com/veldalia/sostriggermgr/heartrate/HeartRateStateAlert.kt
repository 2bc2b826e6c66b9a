/*
 * Alert state, entered after goToState has started the SOS heart-rate alert. It leaves when the
 * SOS stop event arrives through onAlertEnded, which returns to monitoring, or when trigger mode
 * is turned off, which clears bpm, stops sensor updates and switches off; every other event is
 * left to the base class.
 */
package com.veldalia.sostriggermgr.heartrate

import com.veldalia.utils.VeldaLiaLog

class HeartRateStateAlert : HeartRateStateBase {
    override fun getHeartRateState(): HeartRateState
        = HeartRateState.HEART_RATE_ALERT
    override fun getSecondsBeforeNextState(): Int
        = super.getSecondsBeforeNextState()

    override fun onTriggerModeActivated() {
        super.onTriggerModeActivated()
    }

    override fun onTriggerModeDeactivated() {
        heatRateManager.currentBpm = -1
        heatRateManager.unregisterToHeartRateMonitoring()
        heatRateManager.goToState(HeartRateState.OFF)
    }

    override fun onTimerFired() {
        super.onTimerFired()
    }

    override fun onHeartRateNormal() {
        super.onHeartRateNormal()
    }

    override fun onHeartRateAbnormal() {
        super.onHeartRateAbnormal()
    }

    override fun onWatchNotWornOrUnreliable() {
        super.onWatchNotWornOrUnreliable()
    }

    override fun onWatchNotWorn() {
        super.onWatchNotWorn()
    }

    override fun onWatchWorn() {
        super.onWatchWorn()
    }

    override fun onPreAlertCancelled() {
        super.onPreAlertCancelled()
    }

    override fun onAlertEnded() {
        heatRateManager.goToState(HeartRateState.HEART_RATE_MONITORING)
    }

    override fun uninit() {
        // This state arms no timer, so uninit only logs.
        VeldaLiaLog.d("uninit")
    }
}
