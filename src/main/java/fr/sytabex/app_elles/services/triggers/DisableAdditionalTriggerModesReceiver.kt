/*
 * Handles the notification's disable action by switching off the audioJack and powerButton trigger
 * keys, which the running service's collector treats as the signal to stop itself.
 */
package fr.sytabex.app_elles.services.triggers

import android.content.Context
import android.content.Intent
import app.trigger.TriggerStateHolder
import app.triggers.TriggerBroadcastReceiver
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class DisableAdditionalTriggerModesReceiver : TriggerBroadcastReceiver() {
    @Inject lateinit var triggersRepository: TriggerStateHolder

    override fun onReceive(context: Context, intent: Intent) {
        // Called first because Hilt injects triggersRepository during the base onReceive; intents
        // with any other action get only this call.
        super.onReceive(context, intent)
        if (intent.action == ACTION_DISABLE_ADDITIONAL_TRIGGER_MODES) {
            triggersRepository.setEnabled("audioJack", false)
            triggersRepository.setEnabled("powerButton", false)
        }
    }
}
