package com.veldalia.alarmmgr

import android.app.Application
import android.os.Looper
import androidx.work.Configuration
import androidx.work.WorkManager
import com.veldalia.gtwinterface.GatewayClientHandler
import com.veldalia.gtwinterface.GatewayClientManager.GatewayClientStatus
import com.veldalia.settings.LocManagerMode
import com.veldalia.settings.VeldaLiaSettingsProxy
import com.veldalia.sostriggermgr.TriggerMode
import com.veldalia.state.state.SystemState
import com.veldalia.state.statemgr.SystemStateHandler
import com.veldalia.utils.DeviceModelEnum
import com.veldalia.utils.VeldaLiaAppContext
import com.veldalia.warymexternlib.IScheduledAlertListener
import com.veldalia.warymexternlib.IVeldaLiaCore
import com.veldalia.warymexternlib.ScheduledAlertError
import com.veldalia.warymexternlib.VeldaLiaCore
import gateway.GatewayStandIn
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Scheduled alerts, which only the watch's device model allows: the schedule goes to the gateway,
 * the SDK's alarms remind the user and, once the schedule expires, raise an SOS.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ScheduledAlertTest {

    private lateinit var application: Application
    private lateinit var gateway: GatewayStandIn
    private lateinit var core: VeldaLiaCore
    private val scheduled = CopyOnWriteArrayList<String>()

    @Before
    fun setUp() {
        application = RuntimeEnvironment.getApplication()
        VeldaLiaAppContext.setContext(application)
        runCatching { WorkManager.getInstance(application) }.onFailure { WorkManager.initialize(application, Configuration.Builder().build()) }
        gateway = GatewayStandIn.start()
        application.getSharedPreferences(VeldaLiaSettingsProxy.SETTINGS_NAME, 0).edit()
            .putString("locManagerMode", LocManagerMode.LEGACY.name).commit()
        val listener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IVeldaLiaCore::class.java)) { _, _, _ -> null } as IVeldaLiaCore
        core = VeldaLiaCore(application)
        core.activate(listener, "127.0.0.1", gateway.port, DeviceModelEnum.DEVICE_MODEL_WEAR_OS_SDK, "AppElles")
        core.connect(GatewayStandIn.DEFAULT_LOGIN, GatewayStandIn.DEFAULT_PASSWORD, "")
        idleUntil { SystemStateHandler().getSystemState() == SystemState.Ready }
        core.registerScheduledAlertListener(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IScheduledAlertListener::class.java)) { _, method, args ->
            scheduled += method.name + (args?.joinToString(",", "(", ")") ?: "")
            null
        } as IScheduledAlertListener)
    }

    @After
    fun tearDown() {
        core.deactivate()
        idleUntil { SystemStateHandler().getSystemState() == SystemState.Disconnected && GatewayClientHandler().getStatus() == GatewayClientStatus.disconnected }
        gateway.close()
    }

    private fun idleUntil(done: () -> Boolean) {
        val end = System.nanoTime() + 30_000_000_000
        while (!done()) {
            assertTrue("timed out", System.nanoTime() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private val alarms get() = shadowOf(application.getSystemService(android.app.AlarmManager::class.java))

    private fun alarmGoesOff(tag: String) {
        alarms.fireAlarm(alarms.scheduledAlarms.single { it.tag == tag })
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aScheduleRemindsThenRaisesAnSosWhenItExpires() {
        core.startScheduledAlert(30, 10, true, false)
        idleUntil { "onScheduleAlertComplete" in scheduled }
        val (sosCtxId, delays) = gateway.schedules().entries.single().toPair()
        assertEquals(1800L to 600L, delays)
        assertEquals(listOf(AlarmManager.SCHEDULED_ALERT_REMINDER_EXPIRED_TAG, AlarmManager.SCHEDULED_ALERT_EXPIRED_TAG), alarms.scheduledAlarms.map { it.tag })

        alarmGoesOff(AlarmManager.SCHEDULED_ALERT_REMINDER_EXPIRED_TAG)
        assertEquals("onScheduledAlertReminderExpired(true,false)", scheduled.last())
        assertTrue(gateway.alertTriggerModes().isEmpty())

        alarmGoesOff(AlarmManager.SCHEDULED_ALERT_EXPIRED_TAG)
        assertEquals("onScheduledAlertExpired", scheduled.last())
        idleUntil { gateway.alertTriggerModes().isNotEmpty() }
        assertEquals(mapOf(sosCtxId to TriggerMode.SCHEDULED.value), gateway.alertTriggerModes())
        core.stopAlert()
        idleUntil { gateway.alerts().getValue(sosCtxId) }
    }

    @Test
    fun aStoppedScheduleIsCancelledAtTheGatewayAndAReminderNotBeforeTheExpiryIsRefused() {
        core.startScheduledAlert(10, 10, false, false)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("onScheduleAlertError(${ScheduledAlertError.REMINDER_TOO_LONG})", scheduled.single())

        core.startScheduledAlert(10, 5, false, false)
        idleUntil { "onScheduleAlertComplete" in scheduled }
        assertEquals(1, gateway.schedules().size)
        core.stopScheduledAlert()
        idleUntil { "onScheduledAlertStopped" in scheduled }
        assertTrue(gateway.schedules().isEmpty())
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }
}
