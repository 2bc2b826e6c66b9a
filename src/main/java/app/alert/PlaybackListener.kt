/*
 * Callbacks for playing, buffering and protection changes, and for errors carried as an alert
 * type.
 */
package app.alert

import app.alert3.AlertType

interface PlaybackListener {
    fun onPlayingChanged(isPlaying: Boolean)
    fun onBufferingChanged(isBuffering: Boolean)
    fun onErrorOccurred(message: AlertType)
    fun onProtectionStatusChanged(isProtected: Boolean)
}
