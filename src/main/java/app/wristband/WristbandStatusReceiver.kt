/*
 * Tracks a wristband's connection state and battery level for an activity by listening to local
 * broadcasts while the lifecycle is started. onStart registers the receiver and sends a broadcast.
 * onReceive turns each matching intent into a WristbandStatus stored in a state flow, and onStop
 * unregisters the receiver. The activity is held weakly, so once it has been collected the
 * register, unregister and send calls are skipped.
 */
package app.wristband

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import java.lang.ref.WeakReference
import kotlinx.coroutines.flow.MutableStateFlow

class WristbandStatusReceiver (
        activity: Activity
) : BroadcastReceiver(), DefaultLifecycleObserver {

    /**
     * A weak reference keeps this observer from holding the activity alive; every use reads it and
     * checks for null.
     */
    private val activity = WeakReference<Context>(activity)

    /**
     * Null until the first status intent arrives.
     */
    val wristbandStatus = MutableStateFlow<WristbandStatus?>(value = null)

    fun broadcastStatus() {
        val activity = activity.get()
        if (activity != null) {
            val intent = Intent("fr.sytabex.app_elles.WRISTBAND_STATUS")
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent)
        }
    }

    override fun onCreate(owner: LifecycleOwner) {}
    override fun onPause(owner: LifecycleOwner) {}

    override fun onResume(owner: LifecycleOwner) {}
    override fun onDestroy(owner: LifecycleOwner) {}

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            "fr.sytabex.app_elles.BROADCAST_WRISTBAND_STATUS" -> {
                val batteryLevel = intent.getIntExtra("fr.sytabex.app_elles.EXTRA_BATTERY_LEVEL", -1)
                // A negative or missing battery extra (default -1) becomes null; 0 and above are
                // kept, so 57 stays 57.
                val batteryLevelValid = if (batteryLevel > -1) batteryLevel else null

                // A missing connection extra defaults to 0, so it reads as disconnected.
                val connectionStateInt = intent.getIntExtra("fr.sytabex.app_elles.EXTRA_CONNECTION_STATE", 0)
                // 0 means disconnected, 1 connected, anything else is still searching
                val state = when (connectionStateInt) {
                    1 -> WristbandConnection.CONNECTED
                    0 -> WristbandConnection.DISCONNECTED
                    else -> WristbandConnection.SEARCHING
                }

                val status = WristbandStatus(state, batteryLevelValid)
                wristbandStatus.value = status
            }
        }
    }

    override fun onStart(owner: LifecycleOwner) {
        val activity = activity.get()
        if (activity != null) {
            val localBroadcastManager = LocalBroadcastManager.getInstance(activity)
            localBroadcastManager.registerReceiver(this, IntentFilter().apply {
                addAction("fr.sytabex.app_elles.BROADCAST_WRISTBAND_STATUS")
            })
            broadcastStatus()
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        val activity = activity.get()
        if (activity != null) {
            val localBroadcastManager = LocalBroadcastManager.getInstance(activity)
            localBroadcastManager.unregisterReceiver(this)
        }
    }
}
