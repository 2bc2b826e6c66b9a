package com.veldalia.sostriggermgr.heartrate

/**
 * Listener interface for heart rate state transitions.
 *
 * Implement this interface to receive callbacks when the heart rate
 * monitoring state changes (e.g. from [HeartRateState.OFF] to
 * [HeartRateState.HEART_RATE_MONITORING]).
 */
interface IHeartRateListener {
    /**
     * Called when the heart rate monitoring state changes.
     *
     * @param state The new [HeartRateState] representing the current monitoring state.
     */
    fun onHeartRateStateChanged(state: HeartRateState) {}
}
