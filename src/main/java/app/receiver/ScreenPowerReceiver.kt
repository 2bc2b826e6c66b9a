/*
 * Detects rapid screen toggling: four screen on or off events within 2.5 seconds call onBurst.
 * Plugging or unplugging power clears the recorded events, so changes in charging break a
 * sequence.
 */
package app.receiver

import android.content.Context
import android.content.Intent
import android.content.IntentFilter

/**
 * Receiver listening to screen power events (on/off).
 */
class ScreenPowerReceiver : TriggerReceiver() {

    var onBurst: (() -> Unit)? = null

    private val filter: IntentFilter

    var timestamps: List<Long> = emptyList()

    init {
        val i = IntentFilter()
        i.addAction(Intent.ACTION_SCREEN_ON)
        i.addAction(Intent.ACTION_SCREEN_OFF)
        i.addAction(Intent.ACTION_POWER_CONNECTED)
        i.addAction(Intent.ACTION_POWER_DISCONNECTED)

        filter = i
    }

    override fun getIntentFilter(): IntentFilter {
        return filter
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) {
            return
        }

        if (intent.getAction() == Intent.ACTION_SCREEN_OFF || intent.getAction() == Intent.ACTION_SCREEN_ON) {
            // get the list of events within a 2.5s window
            val now = System.currentTimeMillis()
            // Entries 2500 ms old or older are dropped. Example: events at 0, 800, 1600 and 2400
            // ms all survive at 2400, so the list reaches four and onBurst fires.
            timestamps = timestamps.filter {
                now - it < 2500
            }

            // add current event
            timestamps = timestamps + now

            // Clearing after firing means another burst needs four new events.
            if (timestamps.size >= 4) {
                onBurst?.invoke()
                timestamps = emptyList()
            }
        } else if (intent.getAction() == Intent.ACTION_POWER_CONNECTED || intent.getAction() == Intent.ACTION_POWER_DISCONNECTED) {
            // reset the recorded events
            timestamps = emptyList()
        }
    }
}
