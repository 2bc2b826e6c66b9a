/*
 * Counts screen-on and screen-off broadcasts and tells SOSTriggerManager about the screen change
 * once enough have been seen. The private constructor makes the companion's register the only way
 * to build it, and at most one receiver is registered at a time. Both actions share one
 * MultipleActionSOSUtil, so on and off events feed the same count.
 */
package com.veldalia.sostriggermgr.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.veldalia.sostriggermgr.SOSTriggerManager
import com.veldalia.sostriggermgr.util.MultipleActionSOSUtil
import com.veldalia.utils.VeldaLiaLog

class ScreenOnOffReceiver private constructor() : BroadcastReceiver() {
    companion object {
        private var instance: ScreenOnOffReceiver? = null
        fun register(context: Context) {
            VeldaLiaLog.i("register")
            if (instance != null) {
                VeldaLiaLog.w("already registered")
                return
            }
            instance = ScreenOnOffReceiver().apply {
                askingServiceContextList.add(context)
                // Registered with the caller's context, so unregister should get the same one. Any
                // exception from unregisterReceiver is only logged, and the reference is cleared
                // anyway.
                context.registerReceiver(this, IntentFilter(Intent.ACTION_SCREEN_ON).apply {
                    addAction(Intent.ACTION_SCREEN_OFF)
                })
            }
        }

        fun unregister(context: Context) {
            VeldaLiaLog.i("unregister")
            instance?.let {
                it.askingServiceContextList.remove(context)
                try {
                    context.unregisterReceiver(instance)
                } catch (e: Exception) {
                    VeldaLiaLog.e("Can't unregister", e)
                }
                instance = null
            } ?: VeldaLiaLog.w("Can't unregister, it hasn't been registered yet")
        }
    }

    private var askingServiceContextList = ArrayList<Context>()
    private val multipleActionSOSUtil = MultipleActionSOSUtil(4)

    override fun onReceive(context: Context?, intent: Intent?) {
        VeldaLiaLog.i("onReceive intent : ${intent?.action}")
        var sosTriggerManager = SOSTriggerManager.get()
        // While the manager is stopped, screen events are neither logged nor counted, and other
        // actions pass through both branches untouched.
        if (!sosTriggerManager.isStarted) return
        if (intent?.action == Intent.ACTION_SCREEN_ON) {
            sosTriggerManager.notifyTriggerEventLog(2)
            if (multipleActionSOSUtil.isActionHasBeenCalledMultipleTimes()) {
                sosTriggerManager.onScreenOn()
            }
        } else if (intent?.action == Intent.ACTION_SCREEN_OFF) {
            sosTriggerManager.notifyTriggerEventLog(1)
            if (multipleActionSOSUtil.isActionHasBeenCalledMultipleTimes()) {
                sosTriggerManager.onScreenOff()
            }
        }
    }
}
