package com.veldalia.sostriggermgr.heartrate

import com.veldalia.sostriggermgr.SOSTriggerHandler
import com.veldalia.sostriggermgr.TriggerMode
import com.veldalia.utils.VeldaLiaLog

/**
 * Pre-alert countdown state for watch-based heart rate trigger mode.
 *
 * Starts a countdown timer and waits for one of:
 *  - onPreAlertCancelled -> [HeartRateStateMonitoring] (user cancelled the alert)
 *  - onHeartRateNormal -> [HeartRateStateMonitoring] (heart rate returned to normal)
 *  - onTimerFired -> [HeartRateStateAlert] (timer expired)
 *
 * On leaving this state, the pending timer is cancelled.
 */
internal class HeartRateStatePreAlert : HeartRateStateBase {

    /**
     * The handler is created per instance, so the configured pre-alert time is read on every
     * entry.
     */
    private val triggerHandler = SOSTriggerHandler()
    override fun getHeartRateState() = HeartRateState.HEART_RATE_PREALERT

    /**
     * The setting is in seconds; for example, 30 gives 30 * 1000 = 30000 ms.
     */
    private val preAlertTime : Long =
        triggerHandler.getTriggerModeMonitoringPreAlertTime(TriggerMode.HEART_RATE) * HeartRateStateBase.ONE_SECOND_IN_MILLISECONDS

    /**
     * Keep this block after preAlertTime. Initialisers run in source order, so moving it above
     * would start the timer with 0.
     */
    init {
        VeldaLiaLog.d("HeartRateStatePreAlert")
        heatRateManager.startTimer(preAlertTime)
    }

    /**
     * Stopping the timer keeps the countdown from firing after this state is left.
     */
    override fun uninit() {
        VeldaLiaLog.d("uninit")
        heatRateManager.stopTimer()
    }

    override fun onHeartRateNormal() {
        heatRateManager.goToState(HeartRateState.HEART_RATE_MONITORING)
    }

    override fun onPreAlertCancelled() {
        heatRateManager.goToState(HeartRateState.HEART_RATE_MONITORING)
    }

    override fun onTimerFired() {
        heatRateManager.goToState(HeartRateState.HEART_RATE_ALERT)
    }

    /**
     * It unregisters here because the base default only switches to OFF.
     */
    override fun onTriggerModeDeactivated() {
        heatRateManager.currentBpm = -1
        heatRateManager.unregisterToHeartRateMonitoring()
        heatRateManager.goToState(HeartRateState.OFF)
    }

}
