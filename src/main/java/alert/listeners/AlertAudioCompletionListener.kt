/*
 * Cleans up after the alert sound ends: releases the finished MediaPlayer, clears the owning
 * player's reference and playing flag, then resumes the coroutine suspended in playAndAwait.
 */
package alert.listeners

import android.media.MediaPlayer
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * [MediaPlayer.OnCompletionListener] used for cleaning on media playing completion
 */
class AlertAudioCompletionListener(
    private val player: AlertReceivedAudioPlayer,
    private val continuation: Continuation<Unit>
) : MediaPlayer.OnCompletionListener {

    override fun onCompletion(player: MediaPlayer) {
        player.release()
        this.player.player = null
        this.player.isPlaying.set(false)
        // Resumed last, so the waiting play() returns only after the flag is already false.
        continuation.resume(Unit)
    }
}
