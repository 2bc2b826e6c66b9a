package app.alert

import app.alert3.AlertConnectionState
import app.alert3.AlertInTransmissionData
import app.alert3.AlertTransmitterLocation
import app.alert3.AlertTriggerMode
import app.alert3.AlertType
import app.alert3.ProtectionStatus
import app.resources.bookmarks.AlertItemSummary
import com.veldalia.warymexternlib.AlertSummary
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The app's alert service: the VeldaLia SDK seen from the app (alert.listeners.VeldaLiaService).
 */
interface PlaybackController {
    /** Activated, and the user connected, connecting, sleeping or briefly lost. */
    val isReady: Boolean

    /** Activates the SDK against the gateway address from the settings. */
    suspend fun activate(): Result<Unit>
    suspend fun connectUser(login: String?, password: String?, externalId: String?): Result<Unit>
    /** True when the SDK holds a user account. */
    fun isMuted(): Boolean
    /** Disconnects the user. */
    fun stop()
    fun locationPermissionEnabled()
    fun pushNotificationReceived()
    fun updatePushNotificationKey(pushNotificationsToken: String)

    /**
     * Listeners are added and removed by the caller, so pair each addListener with a
     * removeListener.
     */
    fun addListener(listener: PlaybackListener)
    fun removeListener(listener: PlaybackListener)

    /** Raises the user's alert; stopAlert ends it. */
    suspend fun startAlert(trigger: AlertTriggerMode): Result<Unit>
    fun stopAlert()
    /** Qualifies the user's own alert in transmission. */
    fun setTrack(type: AlertType)
    /** Qualifies a received alert. */
    fun playTrack(alertId: Long, type: AlertType)
    /** Deletes an alert. */
    fun seekTo(alertId: Long)
    suspend fun sendAlertAudioByEMail(id: Long, mail: String): Result<Unit>

    /** The user's own alert is in transmission. */
    fun getVolumeFlow(): StateFlow<Boolean>
    /** Qualification and responders of the user's own alert. */
    fun getActiveAlertsFlow(): StateFlow<AlertInTransmissionData>
    /** Emits when the user's own alert has ended. */
    fun getPlaybackStateFlow(): SharedFlow<Unit>
    /** Each alert summary the SDK adds, modifies or deletes. */
    fun getProgressFlow(): SharedFlow<AlertSummary?>
    /** The alerts known to the SDK, as app summaries. */
    fun getCurrentAlertsFlow(): StateFlow<Set<AlertItemSummary>>
    /** The live alerts received from others. */
    fun getAlertsCurrentStateFlow(): StateFlow<Set<AlertItemSummary>>
    /** Emits when the number of live received alerts changes. */
    fun getStateFlow(): SharedFlow<Unit>
    fun getPositionFlow(): StateFlow<ProtectionStatus>
    /** True once the gateway has refused the user's token: the session has to end. */
    fun getTokenRefusedFlow(): StateFlow<Boolean>
    /** The last position of each received alert's transmitter, then each new one. */
    fun getTransmitterLocationFlow(): SharedFlow<AlertTransmitterLocation>
    /** Each change of a received alert's connection. */
    fun getConnectionStateFlow(): SharedFlow<AlertConnectionState>
}
