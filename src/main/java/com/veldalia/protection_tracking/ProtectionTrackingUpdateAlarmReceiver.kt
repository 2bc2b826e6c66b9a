/*
 * Schedules, cancels and receives one exact wake-up alarm that drives the protection-tracking
 * update. The companion builds the same broadcast PendingIntent for scheduling and for cancelling,
 * so both act on a single alarm. When the alarm fires, onReceive hands control to
 * ProtectionTrackingUpdateManager.
 */
package com.veldalia.protection_tracking

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.veldalia.utils.VeldaLiaAppContext
import com.veldalia.utils.VeldaLiaLog

import androidx.core.app.AlarmManagerCompat

class ProtectionTrackingUpdateAlarmReceiver : BroadcastReceiver() {

    /**
     * Only broadcasts that carry EXTRA_UPDATE_ALARM, as built below, start an update check; any
     * other intent is only logged.
     */
    override fun onReceive(context: Context, intent: Intent) {
        VeldaLiaLog.i("onReceive")
        if (intent.hasExtra(EXTRA_UPDATE_ALARM)) {
            ProtectionTrackingUpdateManager.onUpdateAlarmReached()
        }
    }

    companion object {
        const val EXTRA_UPDATE_ALARM = "EXTRA_UPDATE_ALARM"

        /**
         * The delay is in milliseconds from now on the wall clock, so 300000 fires about five
         * minutes later; with no context or no AlarmManager the call does nothing.
         */
        fun scheduleUpdateAlarm(delay: Long) {
            VeldaLiaLog.i("scheduleUpdateAlarm($delay ms)")

            val alarmManager : AlarmManager? = VeldaLiaAppContext.getContext()
                ?.getSystemService(Context.ALARM_SERVICE)
                    as? AlarmManager
            alarmManager?.let {
                val intent = Intent(VeldaLiaAppContext.getContext(), ProtectionTrackingUpdateAlarmReceiver::class.java)
                    .putExtra(EXTRA_UPDATE_ALARM, EXTRA_UPDATE_ALARM)

                // Request code 0 with the same component and extra gives the same PendingIntent
                // each time, so a new schedule replaces the pending alarm rather than adding one.
                val alarmIntent : PendingIntent = PendingIntent.getBroadcast(VeldaLiaAppContext.getContext(),0,intent,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )

                // RTC_WAKEUP with the exact allow-while-idle variant wakes the device and fires
                // even in idle mode.
                AlarmManagerCompat.setExactAndAllowWhileIdle(
                    alarmManager,
                    AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + delay,
                    alarmIntent
                )
            }
        }

        fun cancelUpdateAlarm() {
            VeldaLiaLog.i("cancelUpdateAlarm")

            val alarmManager : AlarmManager? = VeldaLiaAppContext.getContext()
                ?.getSystemService(Context.ALARM_SERVICE)
                as? AlarmManager
            alarmManager?.let {
                val intent = Intent(VeldaLiaAppContext.getContext(), ProtectionTrackingUpdateAlarmReceiver::class.java)
                    .putExtra(EXTRA_UPDATE_ALARM, EXTRA_UPDATE_ALARM)

                // Must match the intent and request code used in scheduleUpdateAlarm, or cancel
                // would not find the scheduled alarm.
                val alarmIntent: PendingIntent = PendingIntent.getBroadcast(
                    VeldaLiaAppContext.getContext(),
                    0,
                    intent,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )

                alarmManager.cancel(alarmIntent)
            }
        }


    }
}
