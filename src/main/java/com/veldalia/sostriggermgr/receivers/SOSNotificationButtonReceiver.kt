/*
 * Starts a lock-screen SOS alert for any broadcast it receives; the intent and its action are
 * never examined.
 */
package com.veldalia.sostriggermgr.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.veldalia.sostriggermgr.SOSTriggerManager
import com.veldalia.sostriggermgr.TriggerMode

class SOSNotificationButtonReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        SOSTriggerManager.get().onTriggerModeStartAlertEvent(TriggerMode.LOCK_SCREEN)
    }
}
