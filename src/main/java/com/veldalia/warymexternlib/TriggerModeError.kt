package com.veldalia.warymexternlib

/**
 * errors that occur in the Trigger Mode system.
 */
enum class TriggerModeError
{
    // Each mode has two errors: one for activating it while already active, and one for an
    // unauthorized user.
    IMMOBILITY_ALWAYS_ON,         //the immobility mode is already active and there is an attempt to activate it
    IMMOBILITY_UNAUTHORIZED,      //the user cannot activate the immobility mode
    HEART_RATE_ALWAYS_ON,         //the heart rate mode is already active and there is an attempt to activate it
    HEART_RATE_UNAUTHORIZED,      //the user cannot activate the heart rate mode
    ;
}
