/*
 * Builds the list of alert trigger modes shown for selection and keeps it current.
 * refreshTriggerModes fills triggerModes from triggerState's enabled flags, once at construction
 * and again whenever the observer launched in init calls back. Toggling an item writes the flag to
 * triggerState, records the change in analytics, then calls execute on triggerRepository.
 */
package fr.sytabex.settings.ui.triggers

import analytics.AnalyticsEvents
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.alert3.AlertTrigger
import app.alert3.AlertTriggerMode
import app.usecase.SuspendCall as TriggerRepository
import app.scheduling.AdditionalTriggersWorkerScheduler as TriggerRepositoryImpl
import app.trigger.TriggerStateHolder
import app.ui.triggermode.TriggerModeItemData
import app.ui.triggermode.observeTriggers
import fr.sytabex.settings.R
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import app.logging.Logging

internal class TriggerModesViewModel(
    private val analyticsService: AnalyticsEvents,
    triggerRepository: TriggerRepositoryImpl,
    private val triggerState: TriggerStateHolder,
) : ViewModel() {
    /**
     * Exposes the injected scheduler only as TriggerRepository<Unit, Unit>, so execute is the only
     * call this class can make on it.
     */
    private val triggerRepository: TriggerRepository<Unit, Unit> = triggerRepository

    /**
     * Starts empty and is replaced whole on each refresh; as a StateFlow it skips any new value
     * equal to the current one.
     */
    val triggerModes : MutableStateFlow<List<TriggerModeItemData>> = MutableStateFlow(emptyList())

    init {
        // Runs synchronously so the list is populated before any observer callback arrives.
        refreshTriggerModes()

        // Tied to viewModelScope, so the observation stops when the view model is cleared.
        viewModelScope.launch {
            triggerState.observeTriggers(::refreshTriggerModes)
        }
    }

    /**
     * Audio jack always comes before power button; with audio jack on and power button off, this
     * yields two items, the first checked and the second unchecked.
     */
    fun refreshTriggerModes() {
        // Modes without texts are logged and left out of the list
        triggerModes.value = listOf(
            AlertTrigger(AlertTriggerMode.AUDIO_JACK, triggerState.audioJackEnabled.value),
            AlertTrigger(AlertTriggerMode.POWER_BUTTON, triggerState.powerButtonEnabled.value),
        ).mapNotNull { mode ->
            val titleResId : Int? = when (mode.alertTriggerMode) {
                AlertTriggerMode.AUDIO_JACK -> R.string.audio_jack_trigger_name
                AlertTriggerMode.POWER_BUTTON -> R.string.power_button_trigger_name
                else -> null
            }
            val descriptionResId : Int? = when (mode.alertTriggerMode) {
                AlertTriggerMode.AUDIO_JACK -> R.string.audio_jack_trigger_description
                AlertTriggerMode.POWER_BUTTON -> R.string.power_button_trigger_description
                else -> null
            }

            if (titleResId == null || descriptionResId == null) {
                Logging.w("Trigger mode not selectable: ${mode.alertTriggerMode}")
                null
            } else {
                TriggerModeItemData(
                    id = mode.alertTriggerMode.value,
                    title = titleResId,
                    subtitle = descriptionResId,
                    isChecked = mode.enabled,
                )
            }
        }
    }

    /** Turns a trigger mode on or off, then starts or stops the trigger modes' service check. */
    fun onTriggerModeCheckChanged(item: TriggerModeItemData, isChecked: Boolean) {
        // The flag is stored before analytics and execute run.
        triggerState.setEnabled(item.id, isChecked)
        analyticsService.trackTriggerModeActivationStateChanged(item.id, isChecked)
        triggerRepository.execute(null)
    }
}
