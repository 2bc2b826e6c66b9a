/*
 * Turns biometric authentication on once the device supports it and the setting is not already on,
 * then lets the user decide through a dialog. invoke runs both checks and returns a failure before
 * any dialog is shown; otherwise offerAuthentication suspends until a callback resumes it. The
 * stored setting changes, with a matching analytics event, only on successful authentication or in
 * the denial branch; an authentication error resets the dialog handler and leaves the setting as
 * it was.
 */
package authentication

import analytics.AnalyticsEvents
import app.navigation.ActionHandler
import app.usecase2.ActivateAuthenticationUseCase
import app.biometrics.BiometricAvailability
import androidx.biometric.BiometricManager
import fr.sytabex.appelles.core.common.domain.errors.AppEllesDomainErrors
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import app.api.ApiCallAdapter

class ActivateAuthenticationUseCaseImpl(private val analyticsService: AnalyticsEvents, private val biometricState: ApiCallAdapter,
                                        private val biometricManager: BiometricManager,
                                        private val dialogsNavigator: ActionHandler
) : ActivateAuthenticationUseCase {
    override suspend fun invoke(params: Unit?): Result<Unit> {
        // Availability is checked first, so an unsupported device reports NotAvailable even when
        // the setting is already on.
        if (!BiometricAvailability.isAvailable(biometricManager)) {
            return Result.failure(AppEllesDomainErrors.BiometricAuthenticationNotAvailable())
        }
        // A null activation value counts as not activated, so the offer still goes ahead.
        if (biometricState.isActivated.value == true) {
            return Result.failure(AppEllesDomainErrors.BiometricAuthenticationAlreadyActivated())
        }
        return offerAuthentication()
    }

    private suspend fun offerAuthentication(): Result<Unit> {
        // The result of invoke is whatever the first callback to resume this continuation passes.
        return suspendCoroutine<Result<Unit>> { continuation ->
            dialogsNavigator.bind(
                {
                    dialogsNavigator.fetchWithCallbacks(
                        id = sytabex.appelles.feature.authentication.R.string.biometric_authent_dialog_message,
                        onSuccess = {
                            biometricState.preferences.setBiometricAuthenticationActivated(true);
                            analyticsService.trackBiometricAuthenticationStateChanged(true);
                            continuation.resume(Result.success(Unit))
                        },
                        onError = {
                            dialogsNavigator.reset()
                            continuation.resume(Result.failure(AppEllesDomainErrors.BiometricAuthenticationFailed()))
                        }
                    )
                },
                {
                    // This branch stores false explicitly and logs it, rather than keeping the
                    // prior value, before failing with ActivationDenied.
                    biometricState.preferences.setBiometricAuthenticationActivated(false)
                    analyticsService.trackBiometricAuthenticationStateChanged(false)
                    continuation.resume(Result.failure(AppEllesDomainErrors.BiometricAuthenticationActivationDenied()))
                }
            )
        }
    }
}
