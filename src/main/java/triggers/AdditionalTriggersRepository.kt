/*
 * Backs TriggerStateHolder with AppPreferences: two trigger flags are read from session StateFlows
 * and written through its setters.
 */
package triggers

import app.alert3.AlertTriggerMode
import app.preferences.AppPreferences
import app.trigger.TriggerStateHolder
import kotlinx.coroutines.flow.StateFlow

/** The trigger modes as the session stores them. */
class AdditionalTriggersRepository(private val session: AppPreferences) : TriggerStateHolder {
    /**
     * A getter, so each read returns the session's current flow.
     */
    override val audioJackEnabled: StateFlow<Boolean> get() = session.triggerHeadsetUnpluggedFlow
    override val powerButtonEnabled: StateFlow<Boolean> get() = session.triggerOnOffFlow

    override fun setEnabled(triggerModeId: String, enabled: Boolean) {
        // Any other mode id is ignored without an error.
        when (triggerModeId) {
            AlertTriggerMode.AUDIO_JACK.value -> session.setTriggerHeadsetUnplugged(enabled)
            AlertTriggerMode.POWER_BUTTON.value -> session.setTriggerOnOff(enabled)
        }
    }
}
