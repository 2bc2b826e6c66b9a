/*
 * Drives scheduled alerts through the SDK core on a Wear OS device model, connected to the gateway
 * that the SdkSession rule provides. A dynamic proxy records every IScheduledAlertListener
 * callback as text, so tests assert on strings such as "onScheduledAlertExpired". Alarms are read
 * and fired through Robolectric's shadow AlarmManager, and the gateway's recorded schedules and
 * trigger modes show what the core sent. setUp must connect and wait for the Ready state before a
 * test starts a schedule.
 */
package com.veldalia.alarmmgr

import android.app.Application
import android.os.Looper
import app.testing.SdkSession
import app.testing.waitFor
import com.veldalia.sostriggermgr.TriggerMode
import com.veldalia.state.state.SystemState
import com.veldalia.state.statemgr.SystemStateHandler
import com.veldalia.utils.DeviceModelEnum
import com.veldalia.warymexternlib.IScheduledAlertListener
import com.veldalia.warymexternlib.ScheduledAlertError
import com.veldalia.warymexternlib.VeldaLiaCore
import gateway.GatewayStandIn
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Scheduled alerts, which only the watch's device model allows: the schedule goes to the gateway,
 * the SDK's alarms remind the user and, once the schedule expires, raise an SOS.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ScheduledAlertTest {

    @get:Rule
    val sdk = SdkSession()
    private val application get() = sdk.application
    private val gateway get() = sdk.gateway
    /**
     * Set anew in setUp for each test, after the rule has activated the SDK.
     */
    private lateinit var core: VeldaLiaCore
    /**
     * Written by listener callbacks and polled by waitFor, hence a concurrent list.
     */
    private val scheduled = CopyOnWriteArrayList<String>()

    @Before
    fun setUp() {
        core = sdk.activate(DeviceModelEnum.DEVICE_MODEL_WEAR_OS_SDK)
        core.connect(GatewayStandIn.DEFAULT_LOGIN, GatewayStandIn.DEFAULT_PASSWORD, "")
        waitFor { SystemStateHandler().getSystemState() == SystemState.Ready }
        core.registerScheduledAlertListener(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IScheduledAlertListener::class.java)) { _, method, args ->
            scheduled += method.name + (args?.joinToString(",", "(", ")") ?: "")
            null
        } as IScheduledAlertListener)
    }

    private val alarms get() = shadowOf(application.getSystemService(android.app.AlarmManager::class.java))

    /**
     * single throws unless exactly one scheduled alarm has the tag; idling the main looper lets
     * work posted on it run before the caller asserts.
     */
    private fun alarmGoesOff(tag: String) {
        alarms.fireAlarm(alarms.scheduledAlarms.single { it.tag == tag })
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aScheduleRemindsThenRaisesAnSosWhenItExpires() {
        // The first two arguments reach the gateway multiplied by 60: 30 becomes 1800 and 10
        // becomes 600.
        core.startScheduledAlert(30, 10, true, false)
        waitFor { "onScheduleAlertComplete" in scheduled }
        val (sosCtxId, delays) = gateway.schedules().entries.single().toPair()
        assertEquals(1800L to 600L, delays)
        // Both alarms are set, the reminder before the expiry.
        assertEquals(listOf(AlarmManager.SCHEDULED_ALERT_REMINDER_EXPIRED_TAG, AlarmManager.SCHEDULED_ALERT_EXPIRED_TAG), alarms.scheduledAlarms.map { it.tag })

        alarmGoesOff(AlarmManager.SCHEDULED_ALERT_REMINDER_EXPIRED_TAG)
        assertEquals("onScheduledAlertReminderExpired(true,false)", scheduled.last())
        // The reminder alone raises nothing at the gateway.
        assertTrue(gateway.alertTriggerModes().isEmpty())

        alarmGoesOff(AlarmManager.SCHEDULED_ALERT_EXPIRED_TAG)
        assertEquals("onScheduledAlertExpired", scheduled.last())
        waitFor { gateway.alertTriggerModes().isNotEmpty() }
        // The expiry raises an SOS under the schedule's own id, with the SCHEDULED trigger mode.
        assertEquals(mapOf(sosCtxId to TriggerMode.SCHEDULED.value), gateway.alertTriggerModes())
        core.stopAlert()
        // getValue throws if the gateway lost the alert; the wait ends once its flag turns true
        // after stopAlert.
        waitFor { gateway.alerts().getValue(sosCtxId) }
    }

    @Test
    fun aStoppedScheduleIsCancelledAtTheGatewayAndAReminderNotBeforeTheExpiryIsRefused() {
        core.startScheduledAlert(10, 10, false, false)
        shadowOf(Looper.getMainLooper()).idle()
        // single also shows that no completion callback came with the refusal.
        assertEquals("onScheduleAlertError(${ScheduledAlertError.REMINDER_TOO_LONG})", scheduled.single())

        // A reminder of 5 against an expiry of 10 is accepted.
        core.startScheduledAlert(10, 5, false, false)
        waitFor { "onScheduleAlertComplete" in scheduled }
        assertEquals(1, gateway.schedules().size)
        core.stopScheduledAlert()
        waitFor { "onScheduledAlertStopped" in scheduled }
        assertTrue(gateway.schedules().isEmpty())
        // Stopping clears both the gateway schedule and the local alarms.
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }
}
