/*
 * Asks the user gateway to send a password reset for an email, but only after the email passes
 * both the platform address pattern and the app's text rules. A missing or rejected email fails
 * without any gateway call.
 */
package app.user2

import analytics.AnalyticsEvents
import androidx.core.util.PatternsCompat
import app.serialization.AppendHelper
import app.user.UserServiceApi
import app.validation.TextPatterns
import fr.sytabex.appelles.core.common.domain.errors.AppEllesDomainErrors

class RequestNewPasswordUseCaseImpl(
    private val continuation: AnalyticsEvents,
    private val userGateway: UserServiceApi
) : UserEmailUseCase {
    override suspend fun invoke(params: UserEmailUseCase.Params?): Result<Unit> {
        val email = params?.userEmail ?: return AppendHelper.missingParams()
        val validation = if (PatternsCompat.EMAIL_ADDRESS.matcher(email).matches() && TextPatterns.isValid(email)) {
            Result.success(Unit)
        } else {
            Result.failure(AppEllesDomainErrors.InvalidEmail())
        }
        if (validation.isFailure) {
            return validation
        }

        return runCatching {
            userGateway.resetPassword(email).also {
                // Analytics records the outcome, including a failure, before getOrThrow rethrows
                // that failure so runCatching returns it.
                continuation.trackForgottenPasswordRequestSent(it.exceptionOrNull())
            }.getOrThrow()
        }
    }
}
