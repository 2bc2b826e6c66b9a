/*
 * Exercises transmission through CallHandler, with the ToneMicrophone rule feeding a known tone as
 * microphone input. The listener collects each Opus frame tagged with its context type, and each
 * TxStatus change. setUp sets the app context and asks for frames before registering. tearDown
 * switches off both PTT and ambience and waits for OFF before deregistering, so each test starts
 * idle. Frames are decoded back with OpusDecoderWrapper to check that the tone's level survives
 * the codec.
 */
package com.veldalia.callmgr

import android.app.Application
import android.os.Looper
import app.testing.ToneMicrophone
import app.testing.waitFor
import com.veldalia.codecinterface.OpusDecoderWrapper
import com.veldalia.gtwinterface.attrs.AttrAudioFrame
import com.veldalia.utils.VeldaLiaAppContext
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.sqrt
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Push-to-talk and ambience transmit through CallHandler/CallManager: microphone → Opus frames. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CallTransmitTest {

    /**
     * Pairs of context-type value and frame, filled by callbacks while the test polls, hence a
     * concurrent list.
     */
    private val frames = CopyOnWriteArrayList<Pair<Int, AttrAudioFrame>>()
    private val statuses = CopyOnWriteArrayList<TxStatus>()
    private val handler = CallHandler()

    @get:Rule
    val microphone = ToneMicrophone()

    @Before
    fun setUp() {
        VeldaLiaAppContext.setContext(RuntimeEnvironment.getApplication())
        handler.mapCallbackInterface(object : ICallListener {
            override fun onTxFrame(txContextType: Int, frame: AttrAudioFrame) { frames += txContextType to frame }
            override fun onTxStatus(st: TxStatus) { statuses += st }
        })
        handler.requestTxFrames(true)
        handler.registerHandler()
    }

    @After
    fun tearDown() {
        handler.setPTTOff(CallManager.PttOffCause.USER_RELEASE)
        handler.setAmbienceOff()
        // Deregistering before OFF could leave a capture running into the next test.
        waitFor { handler.getTxStatus() == TxStatus.OFF }
        handler.deregisterHandler()
    }

    /**
     * Root mean square of the first count samples; a sine of amplitude 8000 gives 8000/√2 ≈ 5657.
     */
    private fun rms(samples: ShortArray, count: Int) = sqrt((0 until count).sumOf { samples[it].toDouble() * samples[it] } / count)

    @Test
    fun aPttSendsTheMicrophoneAsOpusFramesOfItsOwnContext() {
        // PttManager hands the granted context this way: (type, tx context id, event id)
        handler.setPTTOnV2(TxContextPTT.PttType.TX_TYPE_SOS_TO_ORIGINATOR_TX, 77L, 5L)
        waitFor { frames.size >= 10 }
        assertEquals(listOf(TxStatus.PTT_ON), statuses)
        // Every frame carries the PTT context type and the tx context id 77 passed in.
        assertTrue(frames.all { it.first == TxContext.Type.PTT.value && it.second.ctxId == 77L })

        val decoder = OpusDecoderWrapper().apply { init(sampleRate(), channelConfig(), audioFormat()) }
        val pcm = ShortArray(decoder.audioDataSize())
        // The decoder's buffer is sized by audioDataSize; each frame must decode to exactly 320
        // samples, and the rms is taken over those.
        val decoded = frames.map { (_, frame) -> decoder.decode(frame.audioFrame, pcm).also { assertEquals(320, it) }; rms(pcm, 320) }
        decoder.close()
        // the tone comes back (past the codec's first frames); its level travels with each frame
        val toneRms = 8000 / sqrt(2.0)
        // The first three decoded frames are left out; the rest must lie within 30% of the tone's
        // rms, while the level carried in each frame must lie within 5%.
        assertTrue("decoded rms $decoded", decoded.drop(3).all { it in toneRms * 0.7..toneRms * 1.3 })
        assertTrue(frames.all { it.second.rmsValue.toDouble() in toneRms * 0.95..toneRms * 1.05 })

        handler.setPTTOff(CallManager.PttOffCause.USER_RELEASE)
        waitFor { statuses.size == 2 }
        assertEquals(TxStatus.OFF, statuses.last())
        val sent = frames.size
        // The pause plus an idle give any late capture work a chance to deliver; an unchanged
        // count shows capture stopped with the release.
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("no frame after the release", sent, frames.size)
    }

    @Test
    fun ambienceIsRefusedDuringAPttAndRecordsItsOwnFramesAfterIt() {
        handler.setPTTOnV2(TxContextPTT.PttType.TX_TYPE_CHANNEL, 78L, 6L)
        handler.setAmbienceOn(1)
        waitFor { frames.size >= 2 }
        // The ambience request during a PTT is ignored: the status stays PTT_ON and every frame is
        // a PTT frame.
        assertEquals(TxStatus.PTT_ON, handler.getTxStatus())
        assertTrue(frames.all { it.first == TxContext.Type.PTT.value })

        handler.setPTTOff(CallManager.PttOffCause.USER_RELEASE)
        handler.setAmbienceOn(1)
        waitFor { statuses.lastOrNull() == TxStatus.AMBIENCE_ON }
        // Cleared so that only frames captured since the ambience started are checked; the !!
        // fails the test on a frame without audio.
        frames.clear()
        waitFor { frames.size >= 2 }
        assertTrue(frames.all { it.first == TxContext.Type.AMBIENCE.value && it.second.audioFrame!!.isNotEmpty() })
        // a PTT asked for while the ambience records waits its end
        handler.setPTTOnV2(TxContextPTT.PttType.TX_TYPE_CHANNEL, 79L, 6L)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(TxStatus.AMBIENCE_ON, handler.getTxStatus())
        // The full status history is pinned, so a PTT_ON for the waiting request, or any other
        // extra transition, fails here.
        assertEquals(listOf(TxStatus.PTT_ON, TxStatus.OFF, TxStatus.AMBIENCE_ON), statuses)
    }
}
