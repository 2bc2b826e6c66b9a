package com.veldalia.sostriggermgr

import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.work.Configuration
import androidx.work.WorkManager
import com.veldalia.settings.LocManagerMode
import com.veldalia.settings.VeldaLiaSettingsProxy
import com.veldalia.state.state.SystemState
import com.veldalia.state.statemgr.SystemStateHandler
import com.veldalia.utils.DeviceModelEnum
import com.veldalia.utils.VeldaLiaAppContext
import com.veldalia.warymexternlib.IVeldaLiaCore
import com.veldalia.warymexternlib.VeldaLiaCore
import gateway.GatewayStandIn
import com.veldalia.warymexternlib.AlertState
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The SDK's trigger modes, started as VeldaLiaCore.activate starts them for a device model that
 * uses them (the SDK's own phone model), against the gateway stand-in whose alert rule allows them:
 * each mode's condition raises an SOS that reaches the gateway with the mode's trigger.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TriggerModesTest {

    private lateinit var application: Application
    private lateinit var gateway: GatewayStandIn
    private lateinit var core: VeldaLiaCore
    private val alertStates = CopyOnWriteArrayList<Pair<Long, AlertState>>()

    @Before
    fun setUp() {
        application = RuntimeEnvironment.getApplication()
        VeldaLiaAppContext.setContext(application)
        runCatching { WorkManager.getInstance(application) }.onFailure { WorkManager.initialize(application, Configuration.Builder().build()) }
        gateway = GatewayStandIn.start()
        gateway.alertRuleTriggerModes = TriggerMode.values().mapNotNull { it.triggerModeToPreferenceKey() }
            .joinToString(",", "[", "]") { """{"key":"$it","allowed":true,"preAlertTime":1,"monitoringPreAlertTime":1}""" }
        application.getSharedPreferences(VeldaLiaSettingsProxy.SETTINGS_NAME, 0).edit()
            .putString("locManagerMode", LocManagerMode.LEGACY.name).commit()
        val listener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IVeldaLiaCore::class.java)) { _, method, args ->
            if (method.name == "onAlertStateChanged") alertStates += args[0] as Long to args[1] as AlertState
            null
        } as IVeldaLiaCore
        core = VeldaLiaCore(application)
        core.activate(listener, "127.0.0.1", gateway.port, DeviceModelEnum.DEVICE_MODEL_MOBILE, "AppElles")
        core.connect(GatewayStandIn.DEFAULT_LOGIN, GatewayStandIn.DEFAULT_PASSWORD, "")
        idleUntil { ready() }
    }

    @After
    fun tearDown() {
        core.deactivate()
        idleUntil { SystemStateHandler().getSystemState() == SystemState.Disconnected }
        gateway.close()
    }

    private fun idleUntil(done: () -> Boolean) {
        val end = System.nanoTime() + 15_000_000_000
        while (!done()) {
            assertTrue("timed out", System.nanoTime() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** The one alert the gateway got carries [mode]; stopped, the SDK tells its end with that alert's id. */
    private fun awaitAlert(mode: TriggerMode) {
        idleUntil { gateway.alertTriggerModes().isNotEmpty() }
        val (alertId, trigger) = gateway.alertTriggerModes().entries.single().toPair()
        assertEquals(mode.value, trigger)
        core.stopAlert()
        idleUntil { gateway.alerts().values.all { it } && alertStates.any { it.second == AlertState.ALERT_TERMINATED } }
        assertEquals(alertId to AlertState.ALERT_TERMINATED, alertStates.last())
    }

    private fun ready() = SystemStateHandler().getSystemState() == SystemState.Ready

    @Test
    fun fourScreenOnOffEventsInARowRaiseAnSos() {
        assertEquals(0, core.enableTriggerMode(TriggerMode.ON_OFF, true))
        repeat(3) { application.sendBroadcast(Intent(if (it % 2 == 0) Intent.ACTION_SCREEN_OFF else Intent.ACTION_SCREEN_ON)) }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(gateway.alertTriggerModes().isEmpty())

        application.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        awaitAlert(TriggerMode.ON_OFF)
    }

    @Test
    fun aModeOnWhenTheUserIsDisconnectedIsOnAgainAtReconnection() {
        assertEquals(0, core.enableTriggerMode(TriggerMode.ON_OFF, true))
        core.disconnectUser()
        idleUntil { SystemStateHandler().getSystemState() == SystemState.Disconnected }
        assertFalse(core.isTriggerModeEnabled(TriggerMode.ON_OFF))

        core.connect(GatewayStandIn.DEFAULT_LOGIN, GatewayStandIn.DEFAULT_PASSWORD, "")
        idleUntil { ready() && core.isTriggerModeEnabled(TriggerMode.ON_OFF) }
    }

    @Test
    fun threeFunctionKeyPressesRaiseAnSosOnlyWhenTheModeIsOn() {
        val press = Intent("android.intent.action.FUNCTION_KEY_SHORT_PRESSED")
        repeat(3) { application.sendBroadcast(press) }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(gateway.alertTriggerModes().isEmpty())

        assertEquals(0, core.enableTriggerMode(TriggerMode.HARDWARE_SOS_BUTTON, true))
        repeat(2) { application.sendBroadcast(press) }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(gateway.alertTriggerModes().isEmpty())
        application.sendBroadcast(press)
        awaitAlert(TriggerMode.HARDWARE_SOS_BUTTON)
    }

    @Test
    fun aRemoteSosRequestRaisesAnSosWithTheRequestedTrigger() {
        gateway.requestSos(GatewayStandIn.DEFAULT_LOGIN, TriggerMode.SOS_BUTTON.value)
        awaitAlert(TriggerMode.SOS_BUTTON)
    }
}
