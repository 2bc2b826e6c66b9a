package app.alert

import Gd.N_2
import Gd.O_2
import app.alert3.AlertTriggerMode
import app.alert3.AlertType

interface PlaybackController {
    val isReady: Boolean
    val isPlaying: Boolean
    
    fun getTracksFlow(): N_2
    fun getStateFlow(): N_2
    fun getEventsFlow(): N_2
    fun getPlayingFlow(): O_2
    fun getBufferingFlow(): O_2
    fun getErrorFlow(): O_2
    fun getProtectionFlow(): O_2
    fun getPositionFlow(): O_2
    
    /**
     * Listeners are added and removed by the caller, so pair each addListener with a
     * removeListener.
     */
    fun addListener(listener: PlaybackListener)
    fun removeListener(listener: PlaybackListener)
    
    fun setTrack(chapterId: Long, alertType: AlertType)
    fun setAlertType(alertType: AlertType)
    fun setLanguage(languageCode: String)
    
    fun play()
    fun pause()
    fun stop()
    fun seekTo(positionMs: Long)
    fun release()
    
    /**
     * Suspending operations return Result<Unit>, so callers check the result for success or
     * failure.
     */
    suspend fun fetchChapter(chapterId: Long, languageCode: String): Result<Unit>
    suspend fun setTriggerMode(mode: AlertTriggerMode): Result<Unit>
    
    suspend fun clearCookies(): Result<Unit>
    suspend fun openUrl(url: String, title: String, message: String): Result<Unit>
}
