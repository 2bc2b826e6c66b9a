/*
 * Calls onChange when a headset is unplugged, and skips the first headset-plug broadcast after
 * each registration.
 */
package app.receiver

import android.content.Context
import android.content.Intent
import android.content.IntentFilter

class HeadsetReceiver : TriggerReceiver() {

    var onChange: (() -> Unit)? = null
    private var skipNext: Boolean = true
    private val filter = IntentFilter(Intent.ACTION_HEADSET_PLUG)

    override fun getIntentFilter(): IntentFilter {
        return filter
    }

    /**
     * ACTION_HEADSET_PLUG is sticky, so its first delivery after registering reports the current
     * state rather than a change.
     */
    override fun onRegister() {
        skipNext = true
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null || intent.action != Intent.ACTION_HEADSET_PLUG) {
            return
        }

        if (skipNext) {
            skipNext = false
            return
        }

        // A state of 0 means unplugged. Plug-in events and a missing extra, which reads as -1, are
        // ignored.
        if (intent.getIntExtra("state", -1) == 0) {
            // device just disconnected
            onChange?.invoke()
        }
    }
}
