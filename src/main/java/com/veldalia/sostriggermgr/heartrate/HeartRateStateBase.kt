package com.veldalia.sostriggermgr.heartrate

import com.veldalia.utils.VeldaLiaLog
import kotlin.reflect.KCallable

/**
 * Base interface for heart rate state machine states.
 *
 * Defines all possible transitions with default error logging behavior.
 * Concrete states override only the transitions valid for them.
 */
internal interface HeartRateStateBase {

    /**
     * lowerSteps repeats the MARKER values as literals, so change both together when a threshold
     * moves. upperSteps is derived from lowerSteps and follows it.
     */
    companion object {
        /** Delay between two heart rate measurements in milliseconds (1 second). */
        const val DELAY_BETWEEN_TWO_MEASURES = 1000

        /** One second in milliseconds. */
        const val ONE_SECOND_IN_MILLISECONDS = 1000L

        // Heart rate threshold markers (in BPM)
        const val MARKER_30_BPM = 30
        const val MARKER_40_BPM = 40
        const val MARKER_50_BPM = 50
        const val MARKER_60_BPM = 60
        const val MARKER_70_BPM = 70
        const val MARKER_80_BPM = 80
        const val MARKER_90_BPM = 90
        const val MARKER_100_BPM = 100
        const val MARKER_110_BPM = 110
        const val MARKER_120_BPM = 120
        const val MARKER_130_BPM = 130
        const val MARKER_140_BPM = 140
        const val MARKER_150_BPM = 150
        const val MARKER_160_BPM = 160
        const val MARKER_170_BPM = 170
        const val MARKER_180_BPM = 180
        const val MARKER_190_BPM = 190
        const val MARKER_200_BPM = 200

        /** Heart rate thresholds in ascending order. */
        val lowerSteps = arrayOf(30, 40, 50, 60, 70, 80, 90, 100, 110, 120, 130, 140, 150, 160, 170, 180, 190, 200)

        /** Heart rate thresholds in descending order. */
        val upperSteps = lowerSteps.reversedArray()
    }

    /** Returns the [HeartRateState] this state represents. */
    fun getHeartRateState(): HeartRateState

    /**
     * Every transition a state does not override ends up here. It logs the transition's reflected
     * name along with the current state instead of throwing, so an unexpected event is harmless.
     */
    private fun logUndefinedTransitionError(method: KCallable<*>) {
        val transition = method.name
        VeldaLiaLog.e("${getHeartRateState()} [$transition] - error : undefined transition")
    }

    /**
     * The default does nothing. States that hold resources override it to release them; for
     * example, pre-alert stops its timer.
     */
    fun uninit() {}

    fun onAlertEnded(): Unit = logUndefinedTransitionError(::onAlertEnded)
    fun onHeartRateAbnormal(): Unit = logUndefinedTransitionError(::onHeartRateAbnormal)
    fun onHeartRateNormal(): Unit = logUndefinedTransitionError(::onHeartRateNormal)
    fun onPreAlertCancelled(): Unit = logUndefinedTransitionError(::onPreAlertCancelled)
    fun onTimerFired(): Unit = logUndefinedTransitionError(::onTimerFired)
    fun onTriggerModeActivated(): Unit = logUndefinedTransitionError(::onTriggerModeActivated)
    /**
     * Unlike the other defaults, deactivation is handled in every state. Any state except OFF
     * moves to OFF, and OFF stays put, so a repeated deactivation only logs.
     */
    fun onTriggerModeDeactivated() {
        VeldaLiaLog.d("onTriggerModeDeactivated")
        if (getHeartRateState() != HeartRateState.OFF)
            heatRateManager.goToState(HeartRateState.OFF)
    }

    fun onWatchNotWorn(): Unit = logUndefinedTransitionError(::onWatchNotWorn)
    fun onWatchNotWornOrUnreliable(): Unit = logUndefinedTransitionError(::onWatchNotWornOrUnreliable)
    fun onWatchWorn(): Unit = logUndefinedTransitionError(::onWatchWorn)

    /**
     * This getter calls HeartRateManager.get() on each access, because an interface cannot store a
     * reference.
     */
    val heatRateManager : HeartRateManager
        get() = HeartRateManager.get()

    /**
     * The default of 0 is for states without a countdown.
     */
    fun getSecondsBeforeNextState() : Int { return 0 }

}
