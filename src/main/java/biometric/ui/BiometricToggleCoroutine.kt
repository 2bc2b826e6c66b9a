/*
 * Runs the activity's activate use case when enabled is true, otherwise its deactivate use case,
 * passing null and suspending until execute returns.
 */
package biometric.ui

import fr.sytabex.settings.ui.privacy.authentication.AuthenticationActivity

internal suspend fun BiometricToggleCoroutine(enabled: Boolean, activity: AuthenticationActivity) {
        if (enabled) {
            val usecase = activity.activateAuthenticationUseCase
            usecase.execute(null)
        } else {
            val usecase = activity.deactivateAuthenticationUseCase
            usecase.execute(null)
        }
    }
