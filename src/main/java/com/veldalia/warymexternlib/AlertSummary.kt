/*
 * Holds one alert's state as a mutable data class. Every field has a default, so an empty summary
 * can be built and filled in field by field.
 */
package com.veldalia.warymexternlib

import com.veldalia.gtwinterface.enums.AlertEndReason
import com.veldalia.sosmgr.AlertInteractionMode
import com.veldalia.sosmgr.SOSContext
import com.veldalia.sostriggermgr.TriggerMode

/**
 * Each instance gets its own new responderList because default arguments are evaluated on every
 * call. displayEndReason is declared in the body, so equals, hashCode and copy ignore it. It only
 * means something if interruptedDateTime is in System.currentTimeMillis milliseconds. With the
 * default interruptedDateTime of 0 it is false. For an interruption at time t, it stays true until
 * t + 9999 ms.
 */
data class AlertSummary(var alertId : Long = 0,
                        var userId : Int = 0,
                        var isOngoing : Boolean = false,
                        var startDateTime : Long = 0,
                        var interruptedDateTime : Long = 0,
                        var endDateTime : Long = 0,
                        var qualificationId: Byte = 0,
                        var responderList : List<AlertResponder> = mutableListOf(),
                        var responderNumber : Int = 0,
                        var alertInteractionMode: AlertInteractionMode = AlertInteractionMode.FULL,
                        var endReason: AlertEndReason? = null,
                        var endMessage: String? = null,
                        var periodSoundState: SOSContext.PeriodSoundState = SOSContext.PeriodSoundState.OFF,
                        var triggerMode: TriggerMode = TriggerMode.UNDEFINED
 ) {
    // The end reason is shown only within 10 seconds after the interruption
    val displayEndReason: Boolean get() = System.currentTimeMillis() - interruptedDateTime < 10000
}
