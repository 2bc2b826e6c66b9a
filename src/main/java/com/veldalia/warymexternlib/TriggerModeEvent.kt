package com.veldalia.warymexternlib

enum class TriggerModeEvent {
    /**
     * Per mode, events move from monitoring to suspicion to trigger. HEART_RATE_ALERT follows a
     * prealert that timed out.
     */
    IMMOBILITY_MONITORING,        //the immobility mode has started
    IMMOBILITY_SUSPECTED,         //immobility detection is active
    IMMOBILITY_DETECTED,          //immobility detection is active and has just triggered

    HEART_RATE_MONITORING,        //heart rate mode has started
    HEART_RATE_PREALERT,          //an abnormal HR has been detected in heart rate mode
    HEART_RATE_ALERT,             //an abnormal HR has been detected in heart rate mode and the prealert has timed out
}
