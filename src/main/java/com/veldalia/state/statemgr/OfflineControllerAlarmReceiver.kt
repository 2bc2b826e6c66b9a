package com.veldalia.state.statemgr

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Receives the private-life (auto ON/OFF) alarm that OfflineController arms, and lets the
 * controller re-apply the time slots and arm the next alarm.
 */
class OfflineControllerAlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        SystemStateHandler().onAlarmWakeup()
    }
}
