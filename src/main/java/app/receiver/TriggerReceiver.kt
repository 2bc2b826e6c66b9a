package app.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import fr.sytabex.app_elles.services.triggers.AdditionalTriggerModesService

/**
 * Base class for a receiver included in the additional trigger modes service.
 */
abstract class TriggerReceiver : BroadcastReceiver() {

    abstract fun getIntentFilter(): IntentFilter

    /**
     * Whether the receiver is currently registered; read and written under this instance's lock.
     */
    private var registered = false
    @Synchronized
    @JvmName("setRegisteredLocked")
    private fun setRegistered(registered: Boolean) {
        this.registered = registered
    }

    /** The service reads and resets it around its own register/unregister calls. */
    var isRegistered: Boolean
        get() = synchronized(this) { registered }
        set(value) = setRegistered(value)

    open fun onRegister() {
        // nothing by default
    }

    /**
     * Registers this receiver to listen for events based upon its intent filter.
     * Also performs implementation-specific actions defined in `onRegister`.
     */
    fun register(service: AdditionalTriggerModesService) {
        // A second register call returns early, so onRegister runs once per registration.
        if (synchronized(this) { registered }) {
            return
        }

        service.registerReceiver(this, getIntentFilter())
        setRegistered(true)
        onRegister()
    }

    fun unregister(context: Context) {
        // Only unregisters when registered, since Android throws IllegalArgumentException for a
        // receiver it does not hold.
        if (synchronized(this) { registered }) {
            context.unregisterReceiver(this)
            setRegistered(false)
        }
    }
}
