/*
 * Turns connection-state callbacks into the result of a suspended connect call. The listener
 * resumes its continuation once the user is authenticated or once a failure is final, and it
 * removes itself from veldaLiaListener just before each resume. On BAD_INSTANCE it starts a forced
 * reconnect and stays registered, so a later callback decides the outcome. Every other callback is
 * an empty no-op, because only the connection state matters here.
 */
package alert.listeners

import com.veldalia.sostriggermgr.TriggerMode
import com.veldalia.state.statemgr.AuthenticationFailedError
import com.veldalia.warymexternlib.AlertState
import com.veldalia.warymexternlib.ConnectionState
import com.veldalia.warymexternlib.PersonalAngelSetResult
import com.veldalia.warymexternlib.UpdatePushNotifKeyResult
import com.veldalia.warymexternlib.UserCreationResult
import com.veldalia.warymexternlib.UserUpdateResult
import com.veldalia.warymexternlib.authentication.ChannelType
import com.veldalia.warymexternlib.authentication.CharactersType
import com.veldalia.warymexternlib.authentication.LoginFlowResult
import com.veldalia.warymexternlib.authentication.LoginFlowType
import fr.sytabex.appelles.core.common.domain.errors.AppEllesDomainErrors
import kotlinx.coroutines.CancellableContinuation
import listeners.VeldaLiaCoreListener
import app.logging.Logging
import kotlin.coroutines.resume

class ConnectUserListener(
    private val service: VeldaLiaService,
    private val continuation: CancellableContinuation<Result<Unit>>,
    private val login: String?,
    private val password: String?,
    private val instanceName: String
) : VeldaLiaCoreListener {

    override fun onUserConnectionStateChanged(
        connectionState: ConnectionState,
        authenticationFailedError: AuthenticationFailedError
    ) {
        // Unregister before resuming so later state changes never reach a continuation that has
        // already completed, since resuming a CancellableContinuation twice throws
        // IllegalStateException.
        if (connectionState == ConnectionState.AUTHENTICATED) {
            service.veldaLiaListener.removeListener(this)
            continuation.resume(Result.success(Unit))
        }
        // This is a separate check rather than else-if, but the two states are distinct, so at
        // most one of the two branches runs per callback.
        if (connectionState == ConnectionState.AUTHENT_FAILED) {
            when (authenticationFailedError) {
                AuthenticationFailedError.BAD_INSTANCE -> {
                    Logging.instance.info("VeldaLia authentication failed because of a bad instance. Request force login...")
                    // Retry with a forced login, using credentials if given, else the stored activation
                    if (login != null && password != null) {
                        // The listener is not removed here, so the result of this retry comes back
                        // through this same method; another BAD_INSTANCE starts another retry.
                        service.veldaLiaCore.connect(login, password, instanceName, "", true)
                    } else {
                        if (service.isActivated()) {
                            // This is the retry without credentials, taken when only the stored
                            // activation is available; it too leaves the listener registered for
                            // the result.
                            service.veldaLiaCore.connect(instanceName, true)
                        } else {
                            // No credentials and no activation leave nothing to retry with, so the
                            // caller gets VeldaLiaCredentialsNotSet.
                            service.veldaLiaListener.removeListener(this)
                            continuation.resume(Result.failure(
                                AppEllesDomainErrors.VeldaLiaCredentialsNotSet()
                            ))
                        }
                    }
                }
                // A rejected token is final: there is no retry, and the caller receives
                // VeldaLiaTokenInvalid.
                AuthenticationFailedError.WRONG_TOKEN -> {
                    service.veldaLiaListener.removeListener(this)
                    continuation.resume(Result.failure(
                        AppEllesDomainErrors.VeldaLiaTokenInvalid()
                    ))
                }
                // NO_ERROR leaves the continuation pending and the listener registered, waiting
                // for a later state change.
                AuthenticationFailedError.NO_ERROR -> {}
                else -> {
                    service.veldaLiaListener.removeListener(this)
                    // Any other error fails the call with an Exception whose message is the
                    // error's toString text.
                    continuation.resume(Result.failure(Exception(authenticationFailedError.toString())))
                }
            }
        }
    }

    override fun onUserCreationResult(
        result: UserCreationResult,
        code: Int
    ) {
    }

    override fun onUpdateUserResponse(result: UserUpdateResult) {
    }

    override fun onUserProtectionStatusChanged(isProtected: Boolean) {
    }

    override fun onLiveAlertNumberChanged(liveAlertNumber: Int) {
    }

    override fun onAlertStateChanged(
        alertId: Long,
        alertState: AlertState
    ) {
    }

    override fun onLoginFlowResponse(
        result: LoginFlowResult,
        loginFlowType: LoginFlowType,
        charactersType: CharactersType,
        channelList: List<Pair<ChannelType, String>>?,
        code: Byte
    ) {
    }

    override fun onPersonalAngelsSet(
        index: Int,
        result: PersonalAngelSetResult
    ) {
    }

    override fun onCurrentAllowedTriggerModeListChanged(newAllowedTriggerModeList: Set<TriggerMode>) {
    }

    override fun onUpdatePushNotifKey(result: UpdatePushNotifKeyResult) {}

    override fun onJoinAlertResult(success: Boolean) {}

    override fun onUserChangePasswordResult(success: Boolean) {}

    override fun onLocationAccuracyChanged(accuracy: Float) {}
}
