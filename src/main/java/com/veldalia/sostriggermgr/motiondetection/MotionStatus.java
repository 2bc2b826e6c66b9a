/*
 * Integer codes for the motion-detection states. SleepingState.getStatus returns SLEEPING_STATE,
 * so a state's status is read by comparing it against these constants.
 */
package com.veldalia.sostriggermgr.motiondetection;

public class MotionStatus {
    public static final int BASE_STATE = -1;
    public static final int OFF_STATE = 0;
    public static final int SLEEPING_STATE = 1;
    public static final int PHONE_IMMOBILITY_MONITORING_STATE = 2;
    public static final int PHONE_IMMOBILITY_SUSPICION_STATE = 3;
    public static final int PANIC_BUTTON_IMMOBILITY_MONITORING_STATE = 4;
    public static final int PANIC_BUTTON_IMMOBILITY_SUSPICION_STATE = 5;
    public static final int IMMOBILITY_STATE = 6;
    public static final int PHONE_IMMOBILITY_ON_DESKTOP_SUSPICION_STATE = 7;
}
