/*
 * Signs a user up by chaining steps through Result: email check, password check, account creation
 * on the gateway, login, then a best-effort sector lookup by location. Each step runs only if the
 * one before it succeeded, so the first failure is carried through to the end and logged there.
 * The sign-up outcome goes to analytics whether it succeeded or not.
 */
package app.user2

import analytics.AnalyticsEvents
import app.form.PasswordRules
import app.sector2.SectorIdQuery
import app.sectors.OnSectorSelectedUseCaseImpl
import app.sectors.RequestSectorByLocationUseCaseImpl
import app.serialization.AppendHelper
import app.user.UserServiceApi
import androidx.core.util.PatternsCompat
import timber.log.Timber
import app.validation.TextPatterns
import fr.sytabex.appelles.core.common.domain.errors.AppEllesDomainErrors

/**
 * Creates an account, logs in, and attempts to find the sector by location.
 * Implements [UserAccountCreationUseCase].
 */
class UserAccountCreationUseCaseImpl(
    private val sectorUpdater: OnSectorSelectedUseCaseImpl,
    private val locationFinder: RequestSectorByLocationUseCaseImpl,
    private val registrationUseCase: LogInUseCase,
    private val userAccountGateway: UserServiceApi,
    private val resultSink: AnalyticsEvents
) : UserAccountCreationUseCase {

    override suspend operator fun invoke(params: UserAccountCreationUseCase.Params?): Result<Unit> {
        if (params == null) return AppendHelper.missingParams()

        val fresh = params.userEmail
        val freshPassword = params.userPassword

        var result: Result<Unit> =
            if (PatternsCompat.EMAIL_ADDRESS.matcher(fresh).matches() && TextPatterns.isValid(fresh))
                Result.success(Unit)
            else
                Result.failure(AppEllesDomainErrors.InvalidEmail())

        if (result.isSuccess) {
            // Runs only when the email passed. getOrThrow turns a rejected password back into a
            // failure that runCatching captures.
            result = runCatching { PasswordRules().validatePassword(freshPassword).getOrThrow() }
        }

        val signUpResult = result.mapCatching {
            userAccountGateway.authenticate(fresh, freshPassword).getOrThrow()
        }

        // Called before login, so an email or password rejection is also reported here, because
        // mapCatching passes that earlier failure into signUpResult unchanged.
        resultSink.trackSignUp(signUpResult.exceptionOrNull())

        result = signUpResult.mapCatching {
            registrationUseCase.invoke(LogInUseCase.Params(fresh, freshPassword)).getOrThrow()
        }.mapCatching {
            // A failed sector lookup is only logged and does not fail the account creation.
            tryToFindSectorByLocation().recover { Timber.e(it) }.getOrThrow()
        }

        result.exceptionOrNull()?.let {
            Timber.e(it)
        }
        return result
    }

    /**
     * A failed location lookup is returned unchanged and skips the sector update. On success, the
     * found sector's id is handed to the sector updater.
     */
    suspend fun tryToFindSectorByLocation(): Result<Unit> {
        return locationFinder.execute()
            .map { sector ->
                val statuses = sector.id
                sectorUpdater.invoke(SectorIdQuery.Params(statuses))
            }
    }
}
