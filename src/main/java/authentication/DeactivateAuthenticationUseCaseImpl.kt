/*
 * Turns biometric authentication off, asking the user to authenticate first while the device still
 * supports it. invoke fails at once if the setting is already off. If biometrics are unavailable,
 * it switches the setting off and logs the change without any dialog. Otherwise
 * authenticateBeforeDeactivation suspends until the dialog's success or error callback resumes it.
 */
package authentication

import analytics.AnalyticsEvents
import app.navigation.ActionHandler
import app.usecase2.DeactivateAuthenticationUseCase
import app.biometrics.BiometricAvailability
import androidx.biometric.BiometricManager
import fr.sytabex.appelles.core.common.domain.errors.AppEllesDomainErrors
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import app.api.ApiCallAdapter

class DeactivateAuthenticationUseCaseImpl(
    private val analyticsService: AnalyticsEvents,
    private val biometricState: ApiCallAdapter,
    private val biometricManager: BiometricManager,
    private val dialogsNavigator: ActionHandler
) : DeactivateAuthenticationUseCase {
    override suspend fun invoke(params: Unit?): Result<Unit> {
        // Only an explicit false stops here; a null value goes on to the availability check and
        // may lead to a dialog.
        if (biometricState.isActivated.value == false) {
            return Result.failure(AppEllesDomainErrors.BiometricAuthenticationAlreadyDeactivated())
        }
        // The state check comes first, so a device that lost biometric support can still turn an
        // active setting off, and this returns success.
        if (!BiometricAvailability.isAvailable(biometricManager)) {
            biometricState.preferences.setBiometricAuthenticationActivated(false)
            analyticsService.trackBiometricAuthenticationStateChanged(false);
            return Result.success(Unit)
        }
        return authenticateBeforeDeactivation()
    }

    private suspend fun authenticateBeforeDeactivation(): Result<Unit> {
        // Unlike activation there is no bind step: the dialog opens directly, success clears the
        // setting and logs it, and an error resets the dialog handler and leaves the setting on.
        return suspendCoroutine<Result<Unit>> { continuation ->
            dialogsNavigator.fetchWithCallbacks(
                id = sytabex.appelles.feature.authentication.R.string.biometric_deauthent_dialog_message,
                onSuccess = {
                    biometricState.preferences.setBiometricAuthenticationActivated(false);
                    analyticsService.trackBiometricAuthenticationStateChanged(false);
                    continuation.resume(Result.success(Unit))
                },
                onError = {
                    dialogsNavigator.reset()
                    continuation.resume(Result.failure(AppEllesDomainErrors.BiometricAuthenticationFailed()))
                }
            )
        }
    }
}
