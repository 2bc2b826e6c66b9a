package com.veldalia.utils

/**
 * Services enum
 */
enum class VeldaLiaServiceEnum {
    /**
     * Sent in Message.obj by VeldaLiaServiceHandler and cast back in handleMessage.
     */
    ALERT_SERVICE,
    CRISIS_SERVICE,
    SCHEDULED_ALERT_SERVICE,
    SOS_TRANSMITTER_SERVICE,
    NOTIFICATION_SERVICE,
    SOS_EXERCISE_MODE,
    INDOOR_LOCATION,
    NETWORK_LOSS,
    TRIGGER_MODE
}
