/*
 * Headset receiver callback: each call launches, in the service's lifecycle scope, a coroutine
 * that starts an AUDIO_JACK alert and is cancelled if the service is destroyed.
 */
package fr.sytabex.app_elles.services.triggers

import androidx.lifecycle.lifecycleScope
import app.alert3.AlertTriggerMode
import app.triggers.startAlert
import kotlinx.coroutines.launch

class AudioJackTriggerAction(private val service: AdditionalTriggerModesService) : () -> Unit {
    override fun invoke() {
        val triggerMode = AlertTriggerMode.AUDIO_JACK
        service.lifecycleScope.launch {
            startAlert(service, triggerMode)
        }
    }
}
