package com.veldalia.sostriggermgr.heartrate

import com.veldalia.utils.VeldaLiaLog

/**
 * Initial (off) state for watch-based heart rate trigger mode.
 *
 * When the trigger mode is activated, this state transitions
 * to [HeartRateStateMonitoring] to begin receiving heart rate data from the watch.
 *
 * Transitions:
 *  - onTriggerModeActivated -> [HeartRateStateMonitoring]
 */
internal class HeartRateStateOff : HeartRateStateBase {
    override fun getHeartRateState() = HeartRateState.OFF

    /**
     * Entering OFF does not unregister. Monitoring and pre-alert unregister themselves before
     * switching here.
     */
    init {
        VeldaLiaLog.d("HeartRateStateOff")
    }

    override fun uninit() {
        VeldaLiaLog.d("uninit")
    }

    /**
     * This is the only event OFF acts on; deactivation here falls to the base default, which
     * ignores it.
     */
    override fun onTriggerModeActivated() {
        VeldaLiaLog.d("onTriggerModeActivated")
        heatRateManager.goToState(HeartRateState.HEART_RATE_MONITORING)
    }

}
