/*
 * Plays the bundled alert sound once and suspends the caller until it ends. play first raises the
 * music stream to its maximum volume. playAndAwait then creates and starts a MediaPlayer and hands
 * completion to AlertAudioCompletionListener, which releases it, clears player and isPlaying, and
 * resumes the waiting coroutine.
 */
package alert.listeners

import android.app.Application
import android.media.AudioManager
import android.media.MediaPlayer
import androidx.core.content.getSystemService
import app.logging.Logging
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Plays the sound of a received alert
 */
class AlertReceivedAudioPlayer(private val context: Application) {

    /**
     * Holds the MediaPlayer that is playing; the completion listener sets it back to null.
     */
    var player: MediaPlayer? = null

    /**
     * Flag indicating whether an audio is playing
     */
    val isPlaying = AtomicBoolean(false)

    /**
     * Plays the alert sound at maximum music volume, unless it is already playing
     */
    suspend fun play() {
        // A call made while a sound is playing returns at once instead of queueing.
        if (isPlaying.get()) return
        try {
            context.getSystemService<AudioManager>()?.let { audioManager ->
                audioManager.setStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                    0
                )
            }
            playAndAwait()
        } catch (e: Exception) {
            Logging.e(e)
        }
    }

    private suspend fun playAndAwait() = suspendCoroutine<Unit> { continuation ->
        try {
            MediaPlayer.create(context, R.raw.alert_sound).apply {
                setVolume(1f, 1f)
                setLooping(false)
                // Set before start, so play() calls made during playback take the early return.
                this@AlertReceivedAudioPlayer.isPlaying.set(true)
                start()

                setOnCompletionListener(
                    AlertAudioCompletionListener(this@AlertReceivedAudioPlayer, continuation)
                )
                player = this
            }
        } catch (e: Exception) {
            Logging.e(e)
            // No completion listener will fire after a failure, so the continuation is resumed
            // here to avoid suspending forever.
            continuation.resume(Unit)
            isPlaying.set(false)
        }
    }
}
