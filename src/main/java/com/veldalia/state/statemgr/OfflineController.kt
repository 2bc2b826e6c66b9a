/*
 * Switches the app into or out of a "private life" offline state according to the enabled,
 * error-free AutoModeSlot schedules, and keeps a wake-up alarm set for the next slot boundary.
 * resetTimers, which onAlarmWakeup also reaches, recomputes the earliest upcoming start and end
 * across slots, arms an RTC_WAKEUP alarm at whichever comes first, and then calls checkState to
 * apply the current state. checkState leaves private life when any slot is currently on and enters
 * it otherwise, unless online mode is forced. Entering private life turns auto-login off and logs
 * out, while leaving it turns auto-login back on and requests a session if the access token is
 * valid.
 */
package com.veldalia.state.statemgr

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

import com.veldalia.settings.AppConfiguration
import com.veldalia.settings.AutoModeSlot
import com.veldalia.settings.VeldaLiaSettingsProxy
import com.veldalia.utils.VeldaLiaAppContext
import com.veldalia.utils.VeldaLiaLog

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlin.reflect.KClass

object OfflineController {

    /**
     * Earliest upcoming start among enabled, error-free slots, or null when there is none; only
     * computeStartEndDates writes it.
     */
    @JvmStatic
    var nextStartDate: Date? = null
        private set

    @JvmStatic
    var nextStopDate: Date? = null
        private set

    private val mStatusHandler = SystemStateHandler()

    /**
     * Receiver class that the alarm broadcast targets; when it is null, scheduleTimer schedules
     * nothing.
     */
    var alarmReceiverKClass: KClass<out BroadcastReceiver>? = OfflineControllerAlarmReceiver::class

    @JvmStatic
    fun anyEnabledSlot(): Boolean {
        // True as soon as one slot is both error-free and enabled; false when slots is null or
        // empty.
        AutoModeSlot.slots?.forEach { slot ->
            if (slot.error.not() && slot.enabled) return true
        }
        return false
    }

    @JvmStatic
    fun checkState() {

        // Forced online mode disables the controller entirely, so the current private-life setting
        // is left untouched.
        if (VeldaLiaSettingsProxy.forceOnlineMode()) {
            VeldaLiaLog.d("checkState() | Offline Controller is OFF")
            return
        }

        AutoModeSlot.slots?.forEach { slot ->
            if (slot.currentlyOn()) {
                VeldaLiaLog.d("checkState() | setting Private Mode OFF")
                stopPrivateLife()
                // This return leaves checkState itself, because forEach is inline, so one
                // currently-on slot is enough; startPrivateLife below runs only when no slot is on
                // or slots is null.
                return
            }
        }
        VeldaLiaLog.d("checkState() | setting Private Mode ON")
        startPrivateLife()

    }

    private fun computeStartEndDates() {

        // Each date is a minimum over enabled, error-free slots, so the start and the stop may
        // come from different slots; each is null when slots is null or no slot yields a date.
        nextStartDate = AutoModeSlot.slots?.asSequence()
            ?.filter { slot -> slot.error.not() }
            ?.filter { slot -> slot.enabled }
            ?.map { slot -> slot.nextStartDate() }
            ?.filterNotNull()
            ?.minOrNull()

        nextStopDate = AutoModeSlot.slots?.asSequence()
            ?.filter { slot -> slot.error.not() }
            ?.filter { slot -> slot.enabled }
            ?.map { slot -> slot.nextEndDate() }
            ?.filterNotNull()
            ?.minOrNull()

        // Must run after both fields are assigned, because scheduleTimer reads them to pick the
        // trigger time.
        this.scheduleTimer()
    }

    @JvmStatic
    fun nextStartDateFormatted(): String {
        // Today's date shows as time only (e.g. "9:05"), another day adds the localized weekday
        // (e.g. "Monday 9:05"), and the result is empty when no start date is known.
        return nextStartDate?.let { date ->

            val calNew = Calendar.getInstance()
            calNew.time = date

            val calNow = Calendar.getInstance()
            val sdf = SimpleDateFormat("H:mm", Locale.getDefault())

            if (calNow[Calendar.DAY_OF_MONTH] == calNew[Calendar.DAY_OF_MONTH])
                sdf.format(date)
            else {
                sdf.applyPattern("EEEE H:mm")
                sdf.format(date)
            }
        } ?: run { "" }
    }

    @JvmStatic
    fun onAlarmWakeup() {
        // The alarm fires only once, so recomputing here is also what arms the following alarm.
        this.resetTimers()
    }

    @JvmStatic
    fun resetTimers() {

        VeldaLiaLog.i("resetTimers()")

        // When the controller is disabled, nothing is recomputed or scheduled and the previously
        // stored dates remain.
        if (AppConfiguration.isOfflineControllerEnabled()) {
            computeStartEndDates()
            checkState()
        }

    }

    private fun scheduleTimer() {

        // Picks the earlier of the two dates, or whichever one exists; e.g. start 08:00 and stop
        // 18:00 trigger at 08:00, and with only a stop known, the stop is used.
        val nextTriggerDate: Date? = when {
            nextStartDate == null -> {
                nextStopDate
            }
            nextStopDate == null -> {
                nextStartDate
            }
            // Both dates are non-null here, since the null cases matched above. When they are
            // equal, neither comparison holds and that shared date is used.
            nextStopDate!!.before(nextStartDate) -> {
                nextStopDate
            }
            nextStartDate!!.before(nextStopDate) -> {
                nextStartDate
            }
            else -> {
                nextStartDate
            }
        }

        if (nextTriggerDate != null) {

            VeldaLiaLog.i("scheduleTimer() | schedule timer for $nextTriggerDate")

            try {

                val clss = alarmReceiverKClass?.java
                if (clss != null) {

                    val context = VeldaLiaAppContext.getContext()

                    if (context != null) {

                        val receiver = ComponentName(context, clss)
                        val pm = context.packageManager
                        // Enables the receiver component so the broadcast can be delivered;
                        // DONT_KILL_APP keeps the app running through the state change.
                        pm.setComponentEnabledSetting(
                            receiver,
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                            PackageManager.DONT_KILL_APP
                        )

                        val alarmIntent = Intent(context, clss)
                        // Request code 0 with the same intent yields the same PendingIntent, so
                        // each new alarm replaces any one still pending instead of adding another.
                        val pendingIntent =
                            PendingIntent.getBroadcast(
                                context,
                                0,
                                alarmIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                            )

                        val alarmMgr = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                        // Wall-clock time that wakes the device; set() lets the system defer
                        // delivery somewhat rather than firing at the exact instant.
                        alarmMgr.set(AlarmManager.RTC_WAKEUP, nextTriggerDate.time, pendingIntent)

                    }
                }
            } catch (e: Exception) {
                // Any failure is only logged, so resetTimers still goes on to checkState.
                VeldaLiaLog.e("AlarmReceiverClass not found : ${e.message}", e)
            }
        } else {
            VeldaLiaLog.i("scheduleTimer() | no next update")
        }

    }

    @JvmStatic
    fun startPrivateLife() {

        VeldaLiaLog.d("startPrivateLife()")

        // Acts only on the transition, so repeated calls while already in private life change
        // nothing.
        if (VeldaLiaSettingsProxy.privateLifeOn().not()) {
            VeldaLiaLog.i("startPrivateLife() | starting Private Life ...")
            VeldaLiaSettingsProxy.privateLifeOn(true)
            VeldaLiaSettingsProxy.autoLogin(false)
            mStatusHandler.logoutAsync()
        } else {
            VeldaLiaLog.i("startPrivateLife() | already in PrivateLife.")
        }
    }

    @JvmStatic
    fun stopPrivateLife() {

        VeldaLiaLog.d("stopPrivateLife()")

        if (VeldaLiaSettingsProxy.privateLifeOn()) {
            VeldaLiaLog.i("stopPrivateLife() | stopping Private Life")
            VeldaLiaSettingsProxy.privateLifeOn(false)
            VeldaLiaSettingsProxy.autoLogin(true)
            // Without a valid token no session is requested here, and only the re-enabled
            // auto-login flag is left in place.
            if (mStatusHandler.isAccessTokenValid()) {
                mStatusHandler.requestSession(false)
            }
        } else {
            VeldaLiaLog.i("stopPrivateLife() | already not in PrivateLife.")
        }

    }

}
