/*
 * Starts a hardware-button SOS alert from several SOS key broadcasts, including a Samsung Knox
 * hard-key report. The receiver registers itself with the application context when it is built; if
 * no context is available it stays unregistered. onReceive filters and counts presses, creates a
 * SecurityRulesHandler on demand that calls back into onSecurityStatusChanged, and then calls
 * startSOS, which fires the alert through SOSTriggerManager. The rules handler is the state both
 * paths share: it is created on the first accepted press and dropped once it reports READY.
 */
package com.veldalia.sostriggermgr.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.veldalia.securityrulemgr.ISecurityRulesListener
import com.veldalia.securityrulemgr.SecurityRulesHandler
import com.veldalia.securityrulemgr.SecurityRulesManager
import com.veldalia.sostriggermgr.SOSTriggerHandler
import com.veldalia.sostriggermgr.SOSTriggerManager
import com.veldalia.sostriggermgr.TriggerMode
import com.veldalia.sostriggermgr.util.MultipleActionSOSUtil
import com.veldalia.utils.ReceiverHelper
import com.veldalia.utils.VeldaLiaAppContext
import com.veldalia.utils.VeldaLiaLog

class SOSHardwareButtonReceiver : BroadcastReceiver(), ISecurityRulesListener {
    companion object {
        private const val ACTION_SOS_BUTTON = "android.intent.action.SOS_BUTTON"
        private const val ACTION_SOS_DOWN_1 = "android.intent.action.SOS.down"
        private const val ACTION_SOS_DOWN_2 = "com.android.intent.SOS.down"
        private const val ACTION_SAMSUNG_HARD_KEY_REPORT =
            "com.samsung.android.knox.intent.action.HARD_KEY_REPORT"
        private const val EXTRA_SAMSUNG_KEY_CODE = "com.samsung.android.knox.intent.extra.KEY_CODE"
        private const val EXTRA_SAMSUNG_KEY_REPORT_TYPE =
            "com.samsung.android.knox.intent.extra.KEY_REPORT_TYPE"
        private const val SAMSUNG_KEYCODE_PTT = 0x3F7 // 1015
        private const val SAMSUNG_KEY_ACTION_DOWN = 1
        private const val REQUIRED_EVENTS_NUMBER = 3
    }

    private var sosTriggerHandler: SOSTriggerHandler = SOSTriggerHandler()
    private val multipleActionSosUtil: MultipleActionSOSUtil

    init {
        multipleActionSosUtil = MultipleActionSOSUtil(REQUIRED_EVENTS_NUMBER)
        val context = VeldaLiaAppContext.getContext()
        if (context != null) {
            ReceiverHelper.registerReceiver(context, this, IntentFilter().apply {
                addAction(ACTION_SOS_BUTTON)
                addAction(ACTION_SOS_DOWN_1)
                addAction(ACTION_SOS_DOWN_2)
                addAction(ACTION_SAMSUNG_HARD_KEY_REPORT)
            })
        }
    }

    private fun startSOS() {
        // The handler is deregistered and dropped only in the READY state, so the next accepted
        // press creates a new one; before that, presses reuse the registered one.
        if (securityRulesHandler != null && securityRulesHandler!!.getState() == SecurityRulesManager.State.SECURITY_RULE_STATE_READY) {
            securityRulesHandler!!.deregisterHandler()
            securityRulesHandler = null
        }

        SOSTriggerManager.get().onTriggerModeStartAlertEvent(TriggerMode.HARDWARE_SOS_BUTTON)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        VeldaLiaLog.i("onReceive intent : " + intent?.action)
        // Logged for every broadcast, before the Samsung filter and the press count, so rejected
        // key reports are logged too.
        sosTriggerHandler.notifyTriggerEventLog(36)

        if (ACTION_SAMSUNG_HARD_KEY_REPORT == intent?.action) {
            val keyCode: Int = intent.getIntExtra(EXTRA_SAMSUNG_KEY_CODE, -1)
            val keyReportType: Int = intent.getIntExtra(EXTRA_SAMSUNG_KEY_REPORT_TYPE, -1)
            VeldaLiaLog.i("Samsung intent. Keycode $keyCode, keyReportType $keyReportType")
            // Only a down report for the PTT key code goes on; a missing extra reads as -1 and is
            // dropped.
            if (keyCode != SAMSUNG_KEYCODE_PTT || keyReportType != SAMSUNG_KEY_ACTION_DOWN) return
        }
        // ACTION_SOS_BUTTON bypasses the count entirely and, because of the short-circuit, is
        // never fed into MultipleActionSOSUtil; every other accepted action must pass its check.
        if (ACTION_SOS_BUTTON != intent?.action && !multipleActionSosUtil.isActionHasBeenCalledMultipleTimes()) {
            return
        }
        // The handler is kept across presses and maps this receiver as its callback, so later
        // state changes reach onSecurityStatusChanged.
        if (securityRulesHandler == null) {
            val handler = SecurityRulesHandler()
            handler.registerHandler()
            handler.mapCallbackInterface(this)
            securityRulesHandler = handler
        }
        startSOS()
    }

    override fun onSecurityStatusChanged(
        newState: SecurityRulesManager.State
    ) {
        // Runs for every reported state regardless of newState, so each change raises another
        // alert event.
        startSOS()
    }

    // Members.
    private var securityRulesHandler: SecurityRulesHandler? = null
}
