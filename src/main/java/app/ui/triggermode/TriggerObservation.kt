package app.ui.triggermode

import app.trigger.TriggerStateHolder
import kotlinx.coroutines.flow.combine

/**
 * Follows the trigger modes' states: [onChange] runs with the current states, then on each change,
 * until the caller's scope is cancelled.
 */
suspend fun TriggerStateHolder.observeTriggers(onChange: () -> Unit) {
    combine(audioJackEnabled, powerButtonEnabled) { _, _ -> }.collect { onChange() }
}
