package com.veldalia.sostriggermgr.motiondetection

import com.veldalia.utils.VeldaLiaLog

/**
 * Motion state for a watch that is off the wrist, reporting WATCH_NOT_WORN. Deactivation moves to
 * OFF, and wearing the watch again resumes phone monitoring.
 */
class WatchNotWornState(motionManager: MotionManager) : MotionBaseState(motionManager) {
    override fun getStatus(): MotionState
        = MotionState.WATCH_NOT_WORN

    override fun getStatusLabel(): String
        = "WNOTWEAR"

    override fun onMotionDeactivated() {
        VeldaLiaLog.i("State Machine - MotionBaseState Status - $statusLabel onMotionDeactivated")
        mMotionManager.goToState(MotionState.OFF)
    }

    override fun onWatchWorn() {
        VeldaLiaLog.i("State Machine - MotionBaseState Status - $statusLabel onWatchWorn")
        // Registered before the switch, so PHONE_MONITORING is entered with movement detection
        // already requested.
        mMotionManager.registerToPhoneMovementDetection()
        mMotionManager.goToState(MotionState.PHONE_MONITORING)
    }

}
