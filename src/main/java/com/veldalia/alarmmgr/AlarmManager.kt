/*
 * Wraps the platform alarm service in one process-wide instance that schedules exact wake-up
 * alarms by string tag and passes each firing to registered IAlarmListener objects. setExact
 * builds a per-tag OnAlarmListener, stores it in the tag map and hands it to the system. When that
 * alarm fires, every listener in a snapshot receives the tag and the map entry is dropped. cancel
 * finds the stored system listener by tag and cancels it with the system.
 */
package com.veldalia.alarmmgr

import android.content.Context
import com.veldalia.utils.VeldaLiaAppContext
import com.veldalia.utils.VeldaLiaLog
import java.util.ArrayList
import java.util.Collections
import java.util.LinkedHashMap

class AlarmManager private constructor() {

    private val alarmManager: android.app.AlarmManager
    private var alarms: MutableMap<String, android.app.AlarmManager.OnAlarmListener>
            = LinkedHashMap()
    private var alarmListeners: MutableList<IAlarmListener>

    companion object {
        private var instance: AlarmManager? = null

        private fun instantiate() {
            if (instance == null) {
                VeldaLiaLog.d("Instantiate")
                instance = AlarmManager()
            } else {
                VeldaLiaLog.e("instantiate : instance already existing")
            }
        }

        // Synchronized so that concurrent first calls create a single instance, because
        // instantiate has no lock of its own.
        @Synchronized
        fun get(): AlarmManager {
            if (instance == null) {
                instantiate()
            }
            return instance!!
        }

        const val SCHEDULED_ALERT_EXPIRED_TAG = "ScheduledAlarmExpired"
        const val SCHEDULED_ALERT_REMINDER_EXPIRED_TAG = "ScheduledAlarmReminder"
    }

    init {
        alarmManager = VeldaLiaAppContext.getContext()!!.getSystemService(Context.ALARM_SERVICE)
                as android.app.AlarmManager
        alarmListeners = Collections.synchronizedList(ArrayList<IAlarmListener>())
    }

    private fun addAlarm(tag: String): android.app.AlarmManager.OnAlarmListener {
        val listener: android.app.AlarmManager.OnAlarmListener =
            object : android.app.AlarmManager.OnAlarmListener {
                override fun onAlarm() {
                    notifyOnAlarm(tag)
                    // Removes the entry only if it still holds this listener, so an older alarm
                    // firing after the same tag was rescheduled leaves the newer entry in place.
                    if (alarms[tag] === this) {
                        removeAlarm(tag)
                    }
                }
            }
        alarms.put(tag, listener)
        return listener
    }

    private fun getAlarm(tag: String) : android.app.AlarmManager.OnAlarmListener? {
        return alarms[tag]
    }

    private fun notifyOnAlarm(tag: String) {
        // Copied under the list's lock so listeners can register or deregister during callbacks
        // without disturbing this loop.
        val snapshot = synchronized(alarmListeners) { ArrayList(alarmListeners) }
        for (listener in snapshot) {
            listener.onAlarm(tag)
        }
    }

    private fun removeAlarm(tag: String) {
        alarms.remove(tag)
    }

    fun cancel(tag: String) {
        getAlarm(tag)?.also {
            alarmManager.cancel(it)
        } // run action only if listener is not null
    }

    fun deregisterListener(listener: IAlarmListener) {
        alarmListeners.remove(listener)
    }

    fun registerListener(listener: IAlarmListener) {
        alarmListeners.add(listener)
    }

    fun setExact(triggerAtMillis: Long, tag: String) {
        val listener = addAlarm(tag)
        // RTC_WAKEUP reads triggerAtMillis as wall-clock epoch milliseconds and wakes the device
        // when the alarm is due.
        alarmManager.setExact(android.app.AlarmManager.RTC_WAKEUP, triggerAtMillis, tag, listener, null)
    }
}
