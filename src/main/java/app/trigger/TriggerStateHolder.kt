package app.trigger

import kotlinx.coroutines.flow.StateFlow

/**
 * The additional trigger modes the user has switched on: unplugging the headset (audio jack) and
 * bursts of the power button.
 */
interface TriggerStateHolder {
    val audioJackEnabled: StateFlow<Boolean>
    val powerButtonEnabled: StateFlow<Boolean>

    /** [triggerModeId] is an AlertTriggerMode value ("audioJack", "powerButton"). */
    fun setEnabled(triggerModeId: String, enabled: Boolean)
}
