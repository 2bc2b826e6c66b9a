/*
 * Receives trigger mode errors and events through two callbacks that have no default bodies.
 */
package com.veldalia.warymexternlib

interface ITriggerModeListener {

    fun onTriggerModeError(error: TriggerModeError)

    fun onTriggerModeEvent(event: TriggerModeEvent)

}
