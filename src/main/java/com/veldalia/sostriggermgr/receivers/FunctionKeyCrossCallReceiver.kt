/*
 * Listens for short and long presses of two function keys and raises a cross-call SOS once enough
 * presses have been counted. The companion keeps at most one registered receiver: register creates
 * it and registers it through ReceiverHelper for all four actions, and unregister removes it and
 * clears the reference. Every broadcast takes the same path in onReceive, whatever its action. It
 * is skipped unless SOSTriggerManager is started, then logged, and then MultipleActionSOSUtil
 * decides whether the SOS call is made.
 */
package com.veldalia.sostriggermgr.receivers

import alerts.AlertNotifier
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.veldalia.sostriggermgr.SOSTriggerManager
import com.veldalia.sostriggermgr.util.MultipleActionSOSUtil
import com.veldalia.utils.ReceiverHelper
import com.veldalia.utils.VeldaLiaLog

class FunctionKeyCrossCallReceiver : BroadcastReceiver() {
    companion object {
        private const val ACTION_FUNCTION_KEY_SHORT_PRESSED =
            "android.intent.action.FUNCTION_KEY_SHORT_PRESSED"
        private const val ACTION_FUNCTION_KEY_LONG_PRESSED =
            "android.intent.action.FUNCTION_KEY_LONG_PRESSED"
        private const val ACTION_FUNCTION_KEY1_SHORT_PRESSED =
            "android.intent.action.FUNCTION_KEY1_SHORT_PRESSED"
        private const val ACTION_FUNCTION_KEY1_LONG_PRESSED =
            "android.intent.action.FUNCTION_KEY1_LONG_PRESSED"
        private const val REQUIRED_EVENTS_NUMBER_LISTENER = 3

        /**
         * The one live registration; a non-null value makes register return early, so a second
         * register without an unregister adds no receiver.
         */
        private var instance: FunctionKeyCrossCallReceiver? = null
        fun register(context: Context) {
            VeldaLiaLog.i("register")
            if (instance != null) {
                VeldaLiaLog.w("already registered")
                return
            }
            instance = FunctionKeyCrossCallReceiver().apply {
                ReceiverHelper.registerReceiver(context, this, IntentFilter().apply {
                    addAction(ACTION_FUNCTION_KEY_SHORT_PRESSED)
                    addAction(ACTION_FUNCTION_KEY_LONG_PRESSED)
                    addAction(ACTION_FUNCTION_KEY1_SHORT_PRESSED)
                    addAction(ACTION_FUNCTION_KEY1_LONG_PRESSED)
                })
            }
        }

        fun unregister(context: Context) {
            VeldaLiaLog.i("unregister")
            instance?.let {
                try {
                    context.unregisterReceiver(instance)
                } catch (e: Exception) {
                    VeldaLiaLog.e("Can't unregister", e)
                }
                // Cleared even when unregisterReceiver throws, so a later register always builds
                // and registers a fresh receiver.
                instance = null
            } ?: VeldaLiaLog.w("Can't unregister, it hasn't been registered yet")
        }
    }

    private val sosTriggerManager = SOSTriggerManager.get()
    /**
     * Held per instance, so the press count starts from nothing again after each unregister and
     * register cycle.
     */
    private var multipleActionSosUtil = MultipleActionSOSUtil(REQUIRED_EVENTS_NUMBER_LISTENER)

    override fun onReceive(context: Context, intent: Intent?) {
        AlertNotifier.logWithValue("onReceive intent : ", intent?.action)
        // Presses while the manager is stopped are neither logged nor counted.
        if (!sosTriggerManager.isStarted) return
        sosTriggerManager.notifyTriggerEventLog(33)
        if (!multipleActionSosUtil.isActionHasBeenCalledMultipleTimes()) return
        sosTriggerManager.onFunctionKeyCrossCallSOS()
    }
}
