/*
 * Decides whether a secured page may open. A null request fails at once. A known biometric setting
 * either opens the page directly or goes through an authentication prompt first. An unknown
 * setting triggers an activation attempt, whose errors are mapped to prompting, opening directly
 * or returning the failure. The callback-based prompt is turned into a suspending result with
 * suspendCoroutine.
 */
package authentication

import app.api.ApiCallAdapter
import app.navigation.ActionHandler
import app.serialization.AppendHelper.missingParams as emptyFailure
import app.usecase2.OpenSecuredPageUseCase
import app.usecase2.ActivateAuthenticationUseCase
import fr.sytabex.appelles.core.common.domain.errors.AppEllesDomainErrors
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class SecuredPageOpener(
    private val activateAuthenticationUseCase: ActivateAuthenticationUseCase,
    private val featureFlags: ApiCallAdapter,
    private val dialogsNavigator: ActionHandler,
) : OpenSecuredPageUseCase {
    /**
     * Suspends until dialogsNavigator calls back for pageId. On success it runs onOpen and resumes
     * with its result. On error it calls reset() and resumes with BiometricAuthenticationFailed,
     * so the page callback is never run.
     */
    private suspend fun authenticateAndOpenPage(
        pageId: Int,
        onOpen: () -> Result<Unit>,
    ): Result<Unit> =
        suspendCoroutine { continuation ->
            dialogsNavigator.fetchWithCallbacks(
                id = pageId,
                onSuccess = { continuation.resume(onOpen()) },
                onError = {
                    dialogsNavigator.reset()
                    continuation.resume(Result.failure(AppEllesDomainErrors.BiometricAuthenticationFailed()))
                },
            )
        }

    override suspend fun invoke(request: OpenSecuredPageUseCase.Params?): Result<Unit> {
        if (request == null) {
            // A null request returns the emptyFailure result without reading flags or showing any
            // prompt.
            return emptyFailure()
        }
        // Null means no setting is stored yet. True requires authentication before opening, and
        // false opens without it.
        val biometricLoginEnabled = featureFlags.flow.value
        if (biometricLoginEnabled != null) {
            return if (biometricLoginEnabled) {
                // The request's authenticationReason is passed as the prompt id.
                authenticateAndOpenPage(request.authenticationReason, request.onCanOpenPage)
            } else {
                request.onCanOpenPage()
            }
        }
        // No setting yet: try to activate biometric authentication first
        return activateAuthenticationUseCase.execute()
            .fold(
                onSuccess = { request.onCanOpenPage() },
                onFailure = {
                    when (it) {
                        is AppEllesDomainErrors.BiometricAuthenticationAlreadyActivated ->
                            authenticateAndOpenPage(request.authenticationReason, request.onCanOpenPage)
                        is AppEllesDomainErrors.BiometricAuthenticationNotAvailable,
                        is AppEllesDomainErrors.BiometricAuthenticationActivationDenied,
                        -> request.onCanOpenPage()

                        else -> Result.failure(it)
                    }
                },
            )
    }
}
