/*
 * Checks, with Robolectric's shadow AlarmManager, the static scheduling helpers of
 * ProtectionTrackingUpdateAlarmReceiver. Scheduling must leave exactly one RTC_WAKEUP alarm, due
 * one delay after the call, whose broadcast resolves to the declared receiver. A second schedule
 * must replace that alarm, and a cancel must remove it.
 */
package com.veldalia.protection_tracking

import android.app.AlarmManager
import android.app.Application
import android.content.ComponentName
import android.content.Context
import com.veldalia.utils.VeldaLiaAppContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The hourly active-alert-rule report's alarm: scheduled for the manifest's receiver, cancelled by the same intent. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProtectionTrackingAlarmTest {

    @Test
    fun theUpdateAlarmWakesTheDeclaredReceiverAndIsCancelledByTheSameIntent() {
        val app = RuntimeEnvironment.getApplication()
        // scheduleUpdateAlarm and cancelUpdateAlarm take no Context, so the application is
        // registered here before they run.
        VeldaLiaAppContext.setContext(app)
        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        // The due time is read inside the call, so the assertion accepts a window. If before is
        // 1000 and the call ends at 1004, any trigger from 3_601_000 to 3_601_004 passes.
        val before = System.currentTimeMillis()
        ProtectionTrackingUpdateAlarmReceiver.scheduleUpdateAlarm(3_600_000L)

        // single() fails when there is no alarm or more than one.
        val alarm = alarms.scheduledAlarms.single()
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type)
        assertTrue(alarm.triggerAtMs in before + 3_600_000L..System.currentTimeMillis() + 3_600_000L)
        // The shadow keeps the intent the PendingIntent will broadcast, so its extra and its
        // receiver can be checked without firing the alarm.
        val intent = shadowOf(alarm.operation).savedIntent
        assertTrue(intent.hasExtra(ProtectionTrackingUpdateAlarmReceiver.EXTRA_UPDATE_ALARM))
        // the broadcast reaches a receiver the manifest declares
        val receiver = app.packageManager.queryBroadcastReceivers(intent, 0).single().activityInfo
        assertEquals(ComponentName(app, ProtectionTrackingUpdateAlarmReceiver::class.java).className, receiver.name)

        // a new schedule replaces the pending one; a cancel finds it
        ProtectionTrackingUpdateAlarmReceiver.scheduleUpdateAlarm(300_000L)
        // single() shows that the first alarm was replaced rather than joined, and the earlier
        // time shows that the new 300_000 ms delay took effect.
        assertTrue(alarms.scheduledAlarms.single().triggerAtMs < before + 3_600_000L)
        ProtectionTrackingUpdateAlarmReceiver.cancelUpdateAlarm()
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }
}
