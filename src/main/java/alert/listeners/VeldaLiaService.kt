/*
 * Wraps the SDK core object behind the app's PlaybackController interface: it activates the core,
 * connects the user, starts, qualifies, stops and deletes alerts, and turns SDK callbacks into
 * state flows, shared flows and calls on registered PlaybackListeners. Four listener hubs start
 * empty, get this service's private handler classes in init, and are handed to the core during
 * activate, so SDK callbacks reach the handlers only once activate has run. Each suspending call
 * wraps a single SDK request in a continuation, and all but activate are bounded by
 * withTimeoutOrNull, which maps to VeldaLiaTimeout. Handlers write straight into the service's
 * private flows, while summary changes go through the app use cases on the IO dispatcher before
 * joining the current summary set.
 */
package alert.listeners

import app.alert3.AlertInTransmissionData
import app.alert3.AlertTriggerMode
import app.alert3.AlertType
import app.alert3.ProtectionStatus
import listeners.AlertTransmissionDispatcher
import listeners.AlertSummaryListDispatcher
import listeners.AlertDispatcher
import listeners.VeldaLiaCoreDispatcher
import listeners.VeldaLiaCoreListener
import app.resources.bookmarks.AlertItemSummary
import android.app.Application
import app.alert.PlaybackController
import app.alert.PlaybackListener
import app.alert3.AlertConnectionState
import app.alert3.AlertTransmitterLocation
import app.alerts.LocalAlertEndedScheduler
import app.coroutines.CoroutinesDispatcherProvider
import app.alertstate.AlertUserProvider
import com.veldalia.sosmgr.AlertInteractionMode
import com.veldalia.sostriggermgr.TriggerMode
import com.veldalia.utils.DeviceModelEnum
import com.veldalia.utils.Language
import com.veldalia.settings.VeldaLiaSettingsProxy
import com.veldalia.state.statemgr.AuthenticationFailedError
import com.veldalia.warymexternlib.AlertResponder
import com.veldalia.warymexternlib.AlertState
import com.veldalia.warymexternlib.AlertSummary
import com.veldalia.warymexternlib.AlertSummaryChangeType
import com.veldalia.warymexternlib.IAlertSummaryListListener
import com.veldalia.warymexternlib.ISDKAlertInTransmissionListener
import com.veldalia.warymexternlib.ISDKAlertListener
import com.veldalia.warymexternlib.PersonalAngelSetResult
import com.veldalia.warymexternlib.SendAudioByEMailResult
import com.veldalia.warymexternlib.UpdatePushNotifKeyResult
import com.veldalia.warymexternlib.UserCreationResult
import com.veldalia.warymexternlib.UserUpdateResult
import com.veldalia.warymexternlib.VeldaLiaMessage
import com.veldalia.warymexternlib.authentication.ChannelType
import com.veldalia.warymexternlib.authentication.CharactersType
import com.veldalia.warymexternlib.authentication.LoginFlowResult
import com.veldalia.warymexternlib.authentication.LoginFlowType
import app.alert3.LiveAlertResponder
import android.location.Location
import kotlinx.coroutines.launch
import com.veldalia.warymexternlib.ConnectionState
import com.veldalia.warymexternlib.VeldaLiaCore
import com.veldalia.warymexternlib.VeldaLiaCoreActivateResult
import fr.sytabex.appelles.core.common.domain.errors.AppEllesDomainErrors
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Provider
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.onSubscription
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import app.util.LocaleUtils
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * The dispatcher provider supplies the main and IO dispatchers used below, the scheduler provider
 * is resolved at each stopAlert call, and alertUseCases turns SDK summaries into app summaries.
 */
class VeldaLiaService(
    application: Application,
    private val coroutinesDispatcherProvider: CoroutinesDispatcherProvider,
    private val onLocalAlertEndedUseCaseProvider: Provider<LocalAlertEndedScheduler>,
    private val alertUseCases: AlertUserProvider,
) : PlaybackController {
    private var currentJob: Job? = null
    /** The gateway address and port come from the SDK's settings, read at each activation. */
    private val serverAddress get() = VeldaLiaSettingsProxy.serverAddress()
    /**
     * serverPort() throws NumberFormatException if the stored port is not a plain integer.
     */
    private val serverPort get() = VeldaLiaSettingsProxy.serverPort()
    /**
     * Coroutines launched by the handlers run here on the main dispatcher; the SupervisorJob keeps
     * one failed launch from cancelling the scope or its siblings, and the handler receives and
     * discards the uncaught exception.
     */
    private val scope =
        CoroutineScope(
            SupervisorJob() + coroutinesDispatcherProvider.mainDispatcher + CoroutineExceptionHandler { _, _ -> },
        )
    /**
     * Built from the application context, so the core does not hold on to any Activity.
     */
    internal val veldaLiaCore = VeldaLiaCore(application.applicationContext)

    /**
     * The listeners list is set to an empty ArrayList before init runs, so init can add handlers
     * to it; this hub is passed to veldaLiaCore.activate as its core listener.
     */
    internal val veldaLiaListener =
        VeldaLiaCoreDispatcher().apply {
            listeners = ArrayList()
        }

    /**
     * Like the core hub, each of these three hubs gets an empty list here and is registered with
     * the core only inside activate, after the activate call itself.
     */
    private val alertSummaryListListener =
        AlertSummaryListDispatcher().apply {
            listeners = ArrayList()
        }
    private val alertInTransmissionListener =
        AlertTransmissionDispatcher().apply {
            listeners = ArrayList()
        }
    internal val sdkAlertListener =
        AlertDispatcher().apply {
            listeners = ArrayList()
        }

    private var activating = false
    /**
     * Listeners replayed on addListener and notified by the handlers; as a set, adding the same
     * listener twice keeps one entry.
     */
    private val stateListeners = mutableSetOf<PlaybackListener>()
    /**
     * True while the user's own alert is in transmission, as reported by onAlertStateChanged;
     * startAlertWithMode returns success without calling the SDK while it is true.
     */
    private val _currentAlertState = MutableStateFlow(false)

    /**
     * No replay and no buffer: emit suspends until every current subscriber has taken the value,
     * and a value emitted with no subscriber is lost.
     */
    private val _alertsFlow = MutableSharedFlow<AlertSummary?>()

    /**
     * App summaries with at most one entry per alertId, because AlertSummaryListHandler removes
     * the old entry for an id before adding the new one.
     */
    private val _currentAlertsState = MutableStateFlow<Set<AlertItemSummary>>(emptySet())
    private val currentAlertsState: StateFlow<Set<AlertItemSummary>> = _currentAlertsState.asStateFlow()

    /**
     * Qualification and responders of the user's own alert, reset to empty when that alert ends.
     */
    private val _activeAlertsState = MutableStateFlow(AlertInTransmissionData(null, emptyList()))
    /**
     * Subset of _currentAlertsState whose ids are live, recomputed by updateLiveReceivedAlerts.
     */
    private val _activeAlertsCurrentState = MutableStateFlow<Set<AlertItemSummary>>(emptySet())
    /**
     * A bare signal, emitted on each change in the number of live alerts.
     */
    private val _activeAlertsFlow = MutableSharedFlow<Unit>()
    private val _protectionStatusState = MutableStateFlow(ProtectionStatus.NOT_PROTECTED)
    /**
     * True only right after an AUTHENT_FAILED state with WRONG_TOKEN; the next connection state
     * change sets it again from scratch.
     */
    private val _tokenRefusedState = MutableStateFlow(false)

    /**
     * No replay and one buffered slot that drops the oldest, so tryEmit never fails and a slow
     * collector has at most one pending end signal.
     */
    private val _alertEndedSharedFlow =
        MutableSharedFlow<Unit>(0, 1, BufferOverflow.DROP_OLDEST)
    /**
     * 64 buffered slots dropping the oldest: tryEmit from SDK callbacks never fails, but a
     * collector more than 64 updates behind loses the oldest ones.
     */
    private val _transmitterLocations = MutableSharedFlow<AlertTransmitterLocation>(0, 64, BufferOverflow.DROP_OLDEST)
    /** Each alert's last position, handed first to a new collector: the SDK reports a position only when it changes. */
    private val lastTransmitterLocations = ConcurrentHashMap<Long, AlertTransmitterLocation>()
    /**
     * Same buffer policy as the locations, but with no cache of the last value, so a new collector
     * sees only changes made after it subscribes.
     */
    private val _connectionStates = MutableSharedFlow<AlertConnectionState>(0, 64, BufferOverflow.DROP_OLDEST)

    init {
        // Hook this service's observers into the SDK listener hubs, each only once.
        veldaLiaListener.addListener(CoreConnectionListener(this))
        val sdkAlertHandler = SdkAlertHandler(this)
        sdkAlertListener.addListener(sdkAlertHandler)
        val alertInTransmissionHandler = AlertInTransmissionHandler(this)
        if (!alertInTransmissionListener.getListeners().contains(alertInTransmissionHandler)) {
            alertInTransmissionListener.listeners.add(alertInTransmissionHandler)
        }
        val alertSummaryListHandler = AlertSummaryListHandler(this)
        // The membership check runs on a copy taken while holding the hub's lock; the add that
        // follows is outside the lock.
        val summaryListeners =
            synchronized(alertSummaryListListener) {
                alertSummaryListListener.listeners.toList()
            }
        if (!summaryListeners.contains(alertSummaryListHandler)) {
            alertSummaryListListener.listeners.add(alertSummaryListHandler)
        }
    }

    /**
     * Locks the service, like setActivating and the isReady getter.
     */
    @Synchronized
    internal fun isActivated(): Boolean = veldaLiaCore.isActivated()

    @Synchronized
    private fun setActivating(activating: Boolean) {
        this.activating = activating
    }

    /** The live received alerts among the app's summaries. */
    private fun updateLiveReceivedAlerts() {
        // The result is used only as a set of alert ids to test membership against.
        val liveIds = LiveReceivedAlertIds(this)()
        // Starts from the summaries, so a live id with no summary yet is left out until its
        // summary arrives. Example: summaries with ids {1, 2, 3} and live ids {2, 4} give {2}.
        _activeAlertsCurrentState.value = _currentAlertsState.value.filter { it.alertId in liveIds }.toSet()
    }

    /**
     * Removes the first summary with that id; if there is none, the set is left as is.
     */
    private fun removeAlertSummary(localId: Long) {
        _currentAlertsState.value.firstOrNull { it.alertId == localId }?.let {
            _currentAlertsState.value -= it
        }
    }

    /**
     * Resumes at once when isReady; otherwise the continuation goes to a ConnectUserListener on
     * the core hub, and the SDK connect call is made after that listener is added. A null
     * externalId is sent as an empty string.
     */
    private suspend fun connectWithCredentials(
        login: String?,
        password: String?,
        externalId: String?,
    ) = suspendCancellableCoroutine<Result<Unit>> { continuation ->
        if (isReady) {
            continuation.resume(Result.success(Unit))
        } else {
            val listener =
                ConnectUserListener(
                    this,
                    continuation,
                    login,
                    password,
                    externalId ?: "",
                )
            // A login needs both values; with only one of them the code takes the externalId
            // branch below.
            if (login != null && password != null) {
                veldaLiaListener.addListener(listener)
                veldaLiaCore.connect(login, password, externalId ?: "", forceLogin = false)
            } else {
                // Without login and password, a reconnect by externalId is only attempted when the
                // SDK already holds a user account. Otherwise the call fails at once with
                // VeldaLiaCredentialsNotSet.
                if (isMuted()) {
                    veldaLiaListener.addListener(listener)
                    veldaLiaCore.connect(externalId ?: "", false)
                } else {
                    continuation.resume(
                        Result.failure(AppEllesDomainErrors.VeldaLiaCredentialsNotSet()),
                    )
                }
            }
        }
    }

    /**
     * The continuation goes to an SdkAlertListener added to the SDK alert hub before the request
     * is sent.
     */
    private suspend fun sendAudioByEmail(
        id: Long,
        mail: String,
    ) = suspendCancellableCoroutine<Result<Unit>> { continuation ->
        val audioListener = SdkAlertListener(this, continuation)
        sdkAlertListener.addListener(audioListener)
        // Any language code not listed, such as "pt", falls back to English.
        val language =
            when (LocaleUtils.currentLanguage()) {
                "es" -> Language.LANGUAGE_ES
                "fr" -> Language.LANGUAGE_FR
                "de" -> Language.LANGUAGE_DE
                "it" -> Language.LANGUAGE_IT
                "nl" -> Language.LANGUAGE_NL
                else -> Language.LANGUAGE_EN
            }
        veldaLiaCore.sendAlertAudioByEMail(id, mail, language)
    }

    /**
     * Resumes inside the block, with no later callback: the result is the boolean that
     * veldaLiaCore.startAlert returns.
     */
    private suspend fun startAlertWithMode(trigger: AlertTriggerMode) =
        suspendCancellableCoroutine<Result<Unit>> { continuation ->
            if (_currentAlertState.value) {
                continuation.resume(Result.success(Unit))
            } else {
                // A when expression must cover every AlertTriggerMode, so a new trigger mode will
                // not compile until it is mapped here.
                val triggerMode =
                    when (trigger) {
                        AlertTriggerMode.AUDIO_JACK -> TriggerMode.WIRED_HEADSET_EAR_OFF
                        AlertTriggerMode.BLE_BRACELET -> TriggerMode.PANIC_BUTTON_PRESS
                        // The beacon button and the bracelet both reach the SDK as the same
                        // trigger mode.
                        AlertTriggerMode.BEACON_V1 -> TriggerMode.PANIC_BUTTON_PRESS
                        AlertTriggerMode.HOME_BUTTON -> TriggerMode.SOS_BUTTON
                        AlertTriggerMode.POWER_BUTTON -> TriggerMode.ON_OFF
                        AlertTriggerMode.WATCH_SOS_BUTTON -> TriggerMode.WATCH_SOS_BUTTON
                        AlertTriggerMode.WIDGET_SOS_BUTTON -> TriggerMode.WIDGET_SOS_BUTTON
                    }
                // Every start uses AlertInteractionMode.FULL; a false return becomes
                // AlertCouldNotBeStarted.
                if (veldaLiaCore.startAlert(triggerMode, AlertInteractionMode.FULL)) {
                    continuation.resume(Result.success(Unit))
                } else {
                    continuation.resume(Result.failure(AppEllesDomainErrors.AlertCouldNotBeStarted()))
                }
            }
        }

    /**
     * Runs the use case on the IO dispatcher and hands back its Result unchanged, success or
     * failure.
     */
    private suspend fun reportAlertSummary(alertSummary: AlertSummary): Result<AlertItemSummary> =
        withContext(coroutinesDispatcherProvider.ioDispatcher) {
            alertUseCases.onAlertSummaryReceived(alertSummary)
        }

    /**
     * Needs an activated core and one of the five listed states; any other state, such as
     * AUTHENT_FAILED, gives false. The state is read again for each comparison.
     */
    override val isReady: Boolean
        @Synchronized
        get() =
            isActivated() &&
                (
                    veldaLiaCore.getUserConnectionState() == ConnectionState.AUTHENTICATED ||
                        veldaLiaCore.getUserConnectionState() == ConnectionState.AUTHENTICATING ||
                        veldaLiaCore.getUserConnectionState() == ConnectionState.CONNECTING ||
                        veldaLiaCore.getUserConnectionState() == ConnectionState.CONNEXION_LOST ||
                        veldaLiaCore.getUserConnectionState() == ConnectionState.SLEEPING
                )

    // The SDK makes its handlers on the calling thread's looper: it is activated on the main thread,
    // whoever asks (a worker, a push message).
    override suspend fun activate(): Result<Unit> = withContext(coroutinesDispatcherProvider.main) {
        // Resolves on one of three paths: already activated gives success, a call made while
        // activating is still true fails at once without waiting, and otherwise the core is
        // activated here.
        suspendCoroutine { continuation ->
            if (isActivated()) {
                continuation.resume(Result.success(Unit))
            } else {
                // This lock is on the receiver of withContext's block, not on the service that
                // setActivating locks.
                if (synchronized(this) { activating }) {
                    continuation.resume(Result.failure(Exception("SDK already activating")))
                } else {
                    setActivating(true)
                    val result =
                        veldaLiaCore.activate(
                            veldaLiaListener,
                            serverAddress,
                            serverPort,
                            DeviceModelEnum.DEVICE_MODEL_MOBILE_SDK,
                            "AppElles",
                        )
                    // The three hubs are registered whatever activate returned, so they are
                    // registered even when the result is ERROR.
                    veldaLiaCore.registerAlertSummaryListListener(alertSummaryListListener)
                    veldaLiaCore.registerAlertInTransmissionListener(alertInTransmissionListener)
                    veldaLiaCore.registerSDKAlertListener(sdkAlertListener)
                    setActivating(false)
                    // Seeds the flow with the current status, so collectors have a real value
                    // before any change callback.
                    _protectionStatusState.value =
                        if (veldaLiaCore.getUserProtectionStatus()) {
                            ProtectionStatus.PROTECTED
                        } else {
                            ProtectionStatus.NOT_PROTECTED
                        }

                    // Only ERROR counts as failure; any other activate result is success.
                    continuation.resume(
                        if (result !=
                            VeldaLiaCoreActivateResult.ERROR
                        ) {
                            Result.success(Unit)
                        } else {
                            Result.failure(Exception("SDK not activated"))
                        },
                    )
                }
            }
        }
    }

    override fun locationPermissionEnabled() {
        veldaLiaCore.locationPermissionEnabled()
    }

    override fun stop() {
        veldaLiaCore.disconnectUser()
    }

    override fun getPlaybackStateFlow(): SharedFlow<Unit> = _alertEndedSharedFlow.asSharedFlow()

    override fun getProgressFlow(): SharedFlow<AlertSummary?> = _alertsFlow.asSharedFlow()

    /**
     * Deletes the alert in the SDK; its app summary leaves _currentAlertsState when the SDK
     * reports ALERT_DELETED to AlertSummaryListHandler.
     */
    override fun seekTo(alertId: Long) {
        veldaLiaCore.deleteAlert(alertId)
    }

    /**
     * True when the SDK holds a user account; connectWithCredentials uses this to decide whether a
     * reconnect by externalId is attempted.
     */
    override fun isMuted(): Boolean = veldaLiaCore.getUserAccount() != null

    override fun getActiveAlertsFlow(): StateFlow<AlertInTransmissionData> = _activeAlertsState.asStateFlow()

    override fun playTrack(alertId: Long, type: AlertType) {
        // toByte keeps only the low 8 bits of the type code.
        veldaLiaCore.qualifyAlertFromReceiver(alertId, type.code.toByte())
    }

    override fun setTrack(type: AlertType) {
        veldaLiaCore.qualifyAlertFromTransmitter(type.code.toByte())
    }

    override fun removeListener(listener: PlaybackListener) {
        stateListeners.remove(listener)
    }

    override fun addListener(listener: PlaybackListener) {
        // A new listener first gets the current state in this order: readiness, protection,
        // own-alert flag, then the qualification of an alert in transmission. Only after that is
        // it added to the set for later callbacks.
        listener.onBufferingChanged(isReady)
        listener.onProtectionStatusChanged(veldaLiaCore.getUserProtectionStatus())
        listener.onPlayingChanged(_currentAlertState.value)
        val currentAlertInTransmission = veldaLiaCore.getCurrentAlertInTransmission()
        if (currentAlertInTransmission != null) {
            // An unknown qualification code gives null, so onErrorOccurred is not called.
            val alertType = AlertType.CREATOR.fromCode(currentAlertInTransmission.qualificationId)
            alertType?.let(listener::onErrorOccurred)
        }
        stateListeners.add(listener)
    }

    override fun getVolumeFlow(): StateFlow<Boolean> = _currentAlertState.asStateFlow()

    override fun getCurrentAlertsFlow(): StateFlow<Set<AlertItemSummary>> = currentAlertsState

    /**
     * The whole start runs on the main dispatcher under a named coroutine.
     */
    override suspend fun startAlert(trigger: AlertTriggerMode): Result<Unit> =
        withContext(coroutinesDispatcherProvider.mainDispatcher + CoroutineName("VeldaLiaService startAlert")) {
            // A start that has not completed within 6 seconds returns VeldaLiaTimeout rather than
            // null.
            withTimeoutOrNull(6000L) {
                startAlertWithMode(trigger)
            } ?: Result.failure(AppEllesDomainErrors.VeldaLiaTimeout())
        }

    override fun getStateFlow(): SharedFlow<Unit> = _activeAlertsFlow.asSharedFlow()

    override fun getPositionFlow(): StateFlow<ProtectionStatus> = _protectionStatusState.asStateFlow()

    override fun getTokenRefusedFlow(): StateFlow<Boolean> = _tokenRefusedState.asStateFlow()
    /**
     * Each new collector first gets the cached last location of every alert id, then the live
     * updates.
     */
    override fun getTransmitterLocationFlow(): SharedFlow<AlertTransmitterLocation> =
        _transmitterLocations.onSubscription { lastTransmitterLocations.values.forEach { emit(it) } }
    override fun getConnectionStateFlow(): SharedFlow<AlertConnectionState> = _connectionStates.asSharedFlow()

    /**
     * Waits up to 60 seconds for the connection listener to resume; after that, or on
     * cancellation, the result is VeldaLiaTimeout.
     */
    override suspend fun connectUser(
        login: String?,
        password: String?,
        externalId: String?,
    ): Result<Unit> =
        withTimeoutOrNull(60000L) {
            connectWithCredentials(login, password, externalId)
        } ?: Result.failure(AppEllesDomainErrors.VeldaLiaTimeout())

    /**
     * Six seconds for the SDK to report the email result; on timeout the result is
     * VeldaLiaTimeout.
     */
    override suspend fun sendAlertAudioByEMail(
        id: Long,
        mail: String,
    ): Result<Unit> =
        withTimeoutOrNull(6000L) {
            sendAudioByEmail(id, mail)
        } ?: Result.failure(AppEllesDomainErrors.VeldaLiaTimeout())

    override fun pushNotificationReceived() {
        veldaLiaCore.pushNotificationReceived()
    }

    override fun updatePushNotificationKey(pushNotificationsToken: String) {
        veldaLiaCore.updatePushNotificationKey(pushNotificationsToken)
    }

    override fun stopAlert() {
        // The SDK stop comes first, then the local alert-ended scheduler runs with a null
        // argument, whatever the SDK does.
        veldaLiaCore.stopAlert()
        onLocalAlertEndedUseCaseProvider.get().execute(null)
    }

    override fun getAlertsCurrentStateFlow(): StateFlow<Set<AlertItemSummary>> = _activeAlertsCurrentState.asStateFlow()

    /**
     * Connection, protection and own-alert state from the SDK, pushed to the flows and listeners.
     */
    private class CoreConnectionListener(private val service: VeldaLiaService) : VeldaLiaCoreListener {
        override fun onUserConnectionStateChanged(connectionState: ConnectionState, authenticationFailedError: AuthenticationFailedError) {
            // Computed again on every state change, so any later state, including a fresh
            // AUTHENT_FAILED with another error, clears the flag.
            service._tokenRefusedState.value = connectionState == ConnectionState.AUTHENT_FAILED &&
                authenticationFailedError == AuthenticationFailedError.WRONG_TOKEN
            // Readiness comes from isReady, not from the connectionState argument, and it goes to
            // every listener on each callback even when it has not changed.
            val ready = service.isReady
            service.stateListeners.forEach { it.onBufferingChanged(ready) }
        }

        override fun onUserProtectionStatusChanged(userProtected: Boolean) {
            service._protectionStatusState.value =
                if (userProtected) ProtectionStatus.PROTECTED else ProtectionStatus.NOT_PROTECTED
            service.stateListeners.forEach { it.onProtectionStatusChanged(userProtected) }
        }

        /** AlertState is the state of the user's own alert, seen from the alerter's side. */
        override fun onAlertStateChanged(alertContextId: Long, alertState: AlertState) {
            // Every state other than ALERT_TERMINATED counts as in transmission.
            val inTransmission = alertState != AlertState.ALERT_TERMINATED
            val wasInTransmission = service._currentAlertState.value
            service._currentAlertState.value = inTransmission
            // Listeners hear only real changes: two non-terminated states in a row notify once.
            if (inTransmission != wasInTransmission) {
                service.stateListeners.forEach { it.onPlayingChanged(inTransmission) }
            }
            // Only a true-to-false change resets the own-alert data and signals the end, so
            // repeated ALERT_TERMINATED callbacks give one signal.
            if (!inTransmission && wasInTransmission) {
                service._activeAlertsState.value = AlertInTransmissionData(null, emptyList())
                service._alertEndedSharedFlow.tryEmit(Unit)
            }
        }

        // The count itself is not used; the live subset is recomputed, and the signal is emitted
        // in the scope because emit on a flow with no buffer can suspend.
        override fun onLiveAlertNumberChanged(numberOfLiveAlerts: Int) {
            service.updateLiveReceivedAlerts()
            service.scope.launch { service._activeAlertsFlow.emit(Unit) }
        }

        // These callbacks are accepted and ignored.
        override fun onJoinAlertResult(result: Boolean) {}
        override fun onUserChangePasswordResult(result: Boolean) {}
        override fun onCurrentAllowedTriggerModeListChanged(newAllowedTriggerModeList: Set<TriggerMode>) {}
        override fun onUpdateUserResponse(result: UserUpdateResult) {}
        override fun onPersonalAngelsSet(protectedUserId: Int, result: PersonalAngelSetResult) {}
        override fun onUpdatePushNotifKey(result: UpdatePushNotifKeyResult) {}
        override fun onUserCreationResult(result: UserCreationResult, userId: Int) {}
        override fun onLocationAccuracyChanged(accuracy: Float) {}
        override fun onLoginFlowResponse(result: LoginFlowResult, loginFlowType: LoginFlowType, charactersType: CharactersType, channelList: List<Pair<ChannelType, String>>?, characterLength: Byte) {}
    }

    /**
     * Received alerts' connection and transmitter location go to their flows; the audio-by-email
     * result is taken by SdkAlertListener.
     */
    private class SdkAlertHandler(private val service: VeldaLiaService) : ISDKAlertListener {
        override fun alertTransmitterLocationChanged(alertId: Long, location: Location) {
            val transmitterLocation = AlertTransmitterLocation(alertId, location)
            // Cached before being emitted, so a collector that subscribes later still gets this
            // position.
            service.lastTransmitterLocations[alertId] = transmitterLocation
            service._transmitterLocations.tryEmit(transmitterLocation)
        }
        override fun alertConnectionStateChanged(alertId: Long, connectionOn: Boolean) {
            // Not cached, unlike locations.
            service._connectionStates.tryEmit(AlertConnectionState(alertId, connectionOn))
        }
        /**
         * Ignored here; SdkAlertListener, added by sendAudioByEmail, receives this result.
         */
        override fun sendAlertAudioByEMailResult(alertId: Long, result: SendAudioByEMailResult) {}
    }

    /**
     * Qualification and responders of the user's own alert.
     */
    private class AlertInTransmissionHandler(private val service: VeldaLiaService) : ISDKAlertInTransmissionListener {
        override fun veldaLiaMessageReceived(message: VeldaLiaMessage) {}
        override fun onVeldaLiaMessageStatusChanged(message: VeldaLiaMessage) {}

        override fun alertQualificationChanged(qualification: Byte) {
            // An unknown code gives null, which clears the stored qualification, and no listener
            // is called.
            val alertType = AlertType.fromCode(qualification)
            // copy keeps the current responder list.
            service._activeAlertsState.value = service._activeAlertsState.value.copy(qualification = alertType)
            alertType?.let { type -> service.stateListeners.forEach { it.onErrorOccurred(type) } }
        }

        override fun alertResponderListChanged(responderList: List<AlertResponder>) {
            // The whole responder list is replaced with each responder's id and presence flag.
            service._activeAlertsState.value = service._activeAlertsState.value.copy(
                responders = responderList.map { LiveAlertResponder(it.id, it.isPresent) }
            )
        }
    }

    /**
     * Each summary change is emitted as is, and kept as an app summary.
     */
    private class AlertSummaryListHandler(private val service: VeldaLiaService) : IAlertSummaryListListener {
        override fun alertSummaryListChanged(alertSummary: AlertSummary, alertSummaryChangeType: AlertSummaryChangeType) {
            // Each change is launched as its own coroutine on the main scope. The raw summary is
            // emitted first, and that emit waits for the current subscribers.
            service.scope.launch {
                service._alertsFlow.emit(alertSummary)
                // A deletion only removes the app summary and does not call the use cases.
                if (alertSummaryChangeType == AlertSummaryChangeType.ALERT_DELETED) {
                    service.removeAlertSummary(alertSummary.alertId)
                } else {
                    // On success the entry for that id is replaced. Example: the set holds the old
                    // summary for id 5, so the old one is removed and the new one added, leaving
                    // one entry for id 5. On failure the old entry stays.
                    service.reportAlertSummary(alertSummary).onSuccess {
                        service.removeAlertSummary(alertSummary.alertId)
                        service._currentAlertsState.value = service._currentAlertsState.value + it
                    }
                }
                // the SDK counts a new live alert before its summary is reported here
                service.updateLiveReceivedAlerts()
            }
        }
    }
}
