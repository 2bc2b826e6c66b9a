package com.veldalia.callmgr

import android.app.Application
import android.content.Intent
import android.os.Looper
import app.testing.SdkSession
import app.testing.waitFor
import com.veldalia.callmgr.ptt.IPttListener
import com.veldalia.codecinterface.OpusEncoderWrapper
import com.veldalia.gtwinterface.attrs.AttrAudioFrame
import com.veldalia.sosmgr.AlertInteractionMode
import com.veldalia.sostriggermgr.TriggerMode
import com.veldalia.settings.VeldaLiaSettingsProxy
import com.veldalia.callmgr.ptt.PttHandler
import com.veldalia.callmgr.ptt.PttHardwareButtonReceiver
import com.veldalia.callmgr.ptt.PttState
import com.veldalia.state.state.SystemState
import com.veldalia.state.statemgr.SystemStateHandler
import com.veldalia.utils.DeviceModelEnum
import com.veldalia.warymexternlib.VeldaLiaCore
import gateway.GatewayStandIn
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.PI
import kotlin.math.sin
import org.junit.After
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
 * Push-to-talk between an angel and an alert's originator over VeldaLiaCore's connection to the gateway
 * stand-in: the angel's talk driven through PttHandler as the alert-receiver screen's PTT button drives it,
 * and an angel's talk heard on the alerting phone.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PttGrantTest {

    /** The main looper's clock goes with the wall clock while the test waits. */
    private val clock = { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)) }
    @get:Rule
    val sdk = SdkSession(clock)
    private val gateway get() = sdk.gateway
    private lateinit var core: VeldaLiaCore
    private val states = CopyOnWriteArrayList<PttState>()
    private val ptt = PttHandler()

    @Before
    fun setUp() {
        core = sdk.activate(DeviceModelEnum.DEVICE_MODEL_MOBILE_SDK)
        ptt.mapCallbackInterface(object : IPttListener {
            override fun onPttTxStatusChanged(st: PttState) { states += st }
        })
        ptt.registerHandler()
    }

    @After
    fun tearDown() = ptt.deregisterHandler()

    private fun idleUntil(done: () -> Boolean) = waitFor(clock, done)

    private fun connect(login: String) {
        core.connect(login, GatewayStandIn.DEFAULT_PASSWORD, "")
        idleUntil { SystemStateHandler().getSystemState() == SystemState.Ready }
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
        connect(GatewayStandIn.ANGEL_LOGIN)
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

    /** A hardware PTT key, registered as the receiver screen's PTT button registers it: held, its talk reaches the gateway; released, it ends there. */
    @Test
    fun aHardwareKeysTalkReachesTheGatewayAndItsReleaseEndsIt() {
        connect(GatewayStandIn.ANGEL_LOGIN)
        val alertId = gateway.raiseAlertOf(GatewayStandIn.DEFAULT_LOGIN, 48.85, 2.35)
        ptt.initPttEventCtxId(alertId, 0, TxContextPTT.PttType.TX_TYPE_SOS_TO_ORIGINATOR_TX)
        ptt.onConfirmPttButton()
        val key = PttHardwareButtonReceiver()
        sdk.application.sendBroadcast(Intent("com.zello.ptt.down"))
        // with the roger beep: granted, then on once the tx-on sound is over (or its 2 s are up)
        idleUntil { (gateway.transmissions().values.singleOrNull()?.first ?: 0) >= 10 }
        sdk.application.sendBroadcast(Intent("com.zello.ptt.up"))
        idleUntil { gateway.transmissions().values.single().second }
        key.unregister()
    }

    @Test
    fun anAngelsTalkIsPlayedOnThePhoneThatRaisedTheAlert() {
        connect(GatewayStandIn.DEFAULT_LOGIN)
        assertTrue(core.startAlert(TriggerMode.SOS_BUTTON, AlertInteractionMode.FULL))
        idleUntil { gateway.alerts().isNotEmpty() }
        val alertId = gateway.alerts().keys.single()
        val heard = CopyOnWriteArrayList<AttrAudioFrame>()
        val played = CopyOnWriteArrayList<Long>()
        val speaker = CallHandler().apply {
            mapCallbackInterface(object : ICallListener {
                override fun onRxFrame(frame: AttrAudioFrame) { heard += frame }
                override fun onRxStopPlaying(rxCtxId: Long, eventId: Long, mediaAttachmentId: Long) { played += rxCtxId }
            })
            requestTxFrames(true)
            registerHandler()
        }
        val encoder = OpusEncoderWrapper().apply { init(sampleRate(), channelConfig(), audioFormat(), VeldaLiaSettingsProxy.codecBitrateLevel()) }
        val voice = List(25) {
            val pcm = ShortArray(encoder.audioDataSize()) { i -> (8000 * sin(2 * PI * 440 * (it * 320 + i) / 16000)).toInt().toShort() }
            val out = ByteArray(encoder.encodedDataSize())
            out.copyOf(encoder.encode(pcm, out))
        }
        encoder.close()

        val talk = gateway.talkToOriginator(GatewayStandIn.ANGEL_LOGIN, alertId, voice)
        // the alert's own phone takes the talk, hands each frame to its player, and stops once all are played
        idleUntil { played.contains(talk) }
        assertEquals(voice.map { it.toList() }, heard.map { it.audioFrame!!.toList() })
        assertTrue(heard.all { it.ctxId == talk })
        speaker.deregisterHandler()
        core.stopAlert()
        idleUntil { gateway.alerts().values.all { it } }
    }
}
