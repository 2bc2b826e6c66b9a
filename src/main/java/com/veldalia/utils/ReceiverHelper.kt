package com.veldalia.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.os.Build
import android.os.Handler

import permissioncompat.PermissionReceiverRegistration

import receivercompat.ReceiverRegistration

object ReceiverHelper {

    @JvmStatic
    fun registerReceiver(
        context: Context,
        broadcastReceiver: BroadcastReceiver,
        intentFilter: IntentFilter,
    ) {
        VeldaLiaLog.d(ReceiverHelper::registerReceiver, broadcastReceiver, intentFilter)
        // API 33+ registers through ReceiverRegistration; older versions use the plain Context
        // call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ReceiverRegistration.register(
                context,
                broadcastReceiver,
                intentFilter
            )
        } else {
            context.registerReceiver(
                broadcastReceiver,
                intentFilter
            )
        }
    }

    /**
     * Only senders holding broadcastPermission can deliver to this receiver. On the older path, a
     * null scheduler runs onReceive on the main thread.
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
            PermissionReceiverRegistration.register(
                context,
                broadcastReceiver,
                intentFilter,
                broadcastPermission,
                scheduler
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
