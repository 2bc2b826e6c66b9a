package app.triggers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.annotation.CallSuper
import dagger.MembersInjector
import dagger.hilt.android.internal.managers.BroadcastReceiverComponentManager

/**
 * Base of the receiver that disables the additional trigger modes: its fields come from the
 * application's graph on each broadcast, before the receiver handles it.
 */
abstract class TriggerBroadcastReceiver : BroadcastReceiver() {
    @CallSuper
    override fun onReceive(context: Context, intent: Intent) {
        @Suppress("UNCHECKED_CAST")
        (BroadcastReceiverComponentManager.generatedComponent(context) as MembersInjector<BroadcastReceiver>)
            .injectMembers(this)
    }
}
