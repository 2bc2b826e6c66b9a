/*
 * Registers broadcast receivers on a Context and picks the registerReceiver overload by API level,
 * so RECEIVER_EXPORTED is passed only from API 33, where the flag exists. Each call logs the
 * receiver, filter and any permission before registering.
 */
package com.veldalia.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.os.Build
import android.os.Handler


object ReceiverHelper {

    @JvmStatic
    fun registerReceiver(
        context: Context,
        broadcastReceiver: BroadcastReceiver,
        intentFilter: IntentFilter,
    ) {
        VeldaLiaLog.d(ReceiverHelper::registerReceiver, broadcastReceiver, intentFilter)
        // API 33+ registers as exported (other apps send these); older versions use the plain Context
        // call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(
                broadcastReceiver,
                intentFilter,
                Context.RECEIVER_EXPORTED
            )
        } else {
            context.registerReceiver(
                broadcastReceiver,
                intentFilter
            )
        }
    }

    /**
     * Only senders holding broadcastPermission can reach the receiver. A non-null scheduler runs
     * onReceive on that Handler's thread, while null keeps the main thread.
     */
    fun registerReceiverWithPermission(
        context: Context,
        broadcastReceiver: BroadcastReceiver,
        intentFilter: IntentFilter,
        broadcastPermission: String,
        scheduler: Handler? = null
    ) {
        VeldaLiaLog.d(::registerReceiverWithPermission, broadcastReceiver, intentFilter, broadcastPermission)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(
                broadcastReceiver,
                intentFilter,
                broadcastPermission,
                scheduler,
                Context.RECEIVER_EXPORTED
            )
        } else {
            context.registerReceiver(
                broadcastReceiver,
                intentFilter,
                broadcastPermission,
                scheduler
            )
        }
    }
}
