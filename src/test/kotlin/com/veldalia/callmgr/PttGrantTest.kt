package com.veldalia.callmgr

import android.app.Application
import android.os.Looper
import androidx.work.Configuration
import androidx.work.WorkManager
import com.veldalia.callmgr.ptt.IPttListener
import com.veldalia.callmgr.ptt.PttHandler
import com.veldalia.callmgr.ptt.PttState
import com.veldalia.gtwinterface.GatewayClientHandler
import com.veldalia.gtwinterface.GatewayClientManager.GatewayClientStatus
import com.veldalia.state.state.SystemState
import com.veldalia.state.statemgr.SystemStateHandler
import com.veldalia.utils.DeviceModelEnum
import com.veldalia.utils.VeldaLiaAppContext
import com.veldalia.warymexternlib.IVeldaLiaCore
import com.veldalia.warymexternlib.VeldaLiaCore
import gateway.GatewayStandIn
import java.lang.reflect.Proxy
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.PI
import kotlin.math.sin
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
import org.robolectric.shadows.ShadowAudioRecord

/**
 * An angel's push-to-talk to an alert's originator, driven through PttHandler as the alert-receiver
 * screen's PTT button drives it, over VeldaLiaCore's connection to the gateway stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PttGrantTest {

    private lateinit var gateway: GatewayStandIn
    private lateinit var core: VeldaLiaCore
    private val states = CopyOnWriteArrayList<PttState>()
    private val ptt = PttHandler()

    /** A 440 Hz tone at 16 kHz, delivered in real time as a microphone does. */
    private var sample = 0
    private val microphone = object : ShadowAudioRecord.AudioRecordSource {
        override fun readInShortArray(audioData: ShortArray, offsetInShorts: Int, sizeInShorts: Int, isBlocking: Boolean): Int {
            for (i in 0 until sizeInShorts) audioData[offsetInShorts + i] = (8000 * sin(2 * PI * 440 * sample++ / 16000)).toInt().toShort()
            Thread.sleep(sizeInShorts / 16L)
            return sizeInShorts
        }
    }

    @Before
    fun setUp() {
        val application = RuntimeEnvironment.getApplication()
        VeldaLiaAppContext.setContext(application)
        runCatching { WorkManager.getInstance(application) }.onFailure { WorkManager.initialize(application, Configuration.Builder().build()) }
        ShadowAudioRecord.setSource(microphone)
        gateway = GatewayStandIn.start()
        val listener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IVeldaLiaCore::class.java)) { _, _, _ -> null } as IVeldaLiaCore
        core = VeldaLiaCore(application)
        core.activate(listener, "127.0.0.1", gateway.port, DeviceModelEnum.DEVICE_MODEL_MOBILE_SDK, "AppElles")
        core.connect(GatewayStandIn.ANGEL_LOGIN, GatewayStandIn.DEFAULT_PASSWORD, "")
        idleUntil { SystemStateHandler().getSystemState() == SystemState.Ready }
        ptt.mapCallbackInterface(object : IPttListener {
            override fun onPttTxStatusChanged(st: PttState) { states += st }
        })
        ptt.registerHandler()
    }

    @After
    fun tearDown() {
        ptt.deregisterHandler()
        core.deactivate()
        idleUntil { SystemStateHandler().getSystemState() == SystemState.Disconnected && GatewayClientHandler().getStatus() == GatewayClientStatus.disconnected }
        gateway.close()
        ShadowAudioRecord.clearSource()
    }

    /** Runs the main looper, its clock going with the wall clock, until [done] or 30 s. */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.nanoTime() + 30_000_000_000
        while (!done()) {
            assertTrue("timed out", System.nanoTime() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }

    /**
     * The PTT button confirmed on [alertId]'s receiver screen, then pressed. Without the roger beep: the
     * tx on/off sounds don't play here (Robolectric's MediaPlayer can't open a raw resource's file
     * descriptor on this JVM), and the tx-off state waits for its sound's end.
     */
    private fun pressOn(alertId: Long) {
        ptt.initPttEventCtxId(alertId, 0, TxContextPTT.PttType.TX_TYPE_SOS_TO_ORIGINATOR_TX)
        ptt.onConfirmPttButton()
        shadowOf(Looper.getMainLooper()).idle()
        states.clear()
        ptt.onButtonPress(false)
    }

    @Test
    fun aTalkToAnOngoingAlertIsGrantedReachesTheGatewayAndEndsAtRelease() {
        val alertId = gateway.raiseAlertOf(GatewayStandIn.DEFAULT_LOGIN, 48.85, 2.35)
        pressOn(alertId)
        idleUntil { (gateway.transmissions().values.singleOrNull()?.first ?: 0) >= 10 }
        val txContextId = gateway.transmissions().keys.single()
        assertEquals(txContextId, ptt.getTxContextIdV2())
        assertEquals(listOf(PttState.GrantRequest, PttState.On), states)

        Thread.sleep(2000) // held past the minimum press
        ptt.onButtonRelease()
        idleUntil { states.last() == PttState.Off }
        assertEquals(listOf(PttState.StopRecord, PttState.Terminated, PttState.Off), states.drop(2))
        idleUntil { CallHandler().getTxStatus() == TxStatus.OFF }
        Thread.sleep(200) // frames sent before the release are still on their way
        val frames = gateway.transmissions().getValue(txContextId).first
        Thread.sleep(300)
        assertEquals("no frame after the release", frames, gateway.transmissions().getValue(txContextId).first)

        // released too soon: the transmission is called off at the gateway
        pressOn(alertId)
        idleUntil { gateway.transmissions().size == 2 && ptt.getPttState() == PttState.On }
        ptt.onButtonRelease()
        idleUntil { gateway.transmissions().values.last().second }
        assertEquals(PttState.MinPressDurationUnreached, ptt.getPttState())

        // no alert goes on under that id: refused
        pressOn(alertId + 1)
        idleUntil { states.lastOrNull() == PttState.Off }
        assertEquals(listOf(PttState.GrantRequest, PttState.Unauthorized, PttState.Off), states)
        assertEquals(2, gateway.transmissions().size)
    }
}
