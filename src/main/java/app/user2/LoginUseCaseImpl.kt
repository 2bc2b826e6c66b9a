/*
 * Logs a user in and prepares the session. It fetches a token, checks the email, calls the login
 * API and saves the returned user locally. If that user has a sector, sector data is updated next.
 * The tokens from the response are then passed to the profile update. The accessToken and
 * refreshToken fields carry those tokens from the login step to the last step. Any failure is
 * reported to analytics and clears the session.
 */
package app.user2

import analytics.AnalyticsEvents
import app.alert.AuthContract
import app.auth.AuthRepositoryImpl
import app.serialization.AppendHelper.missingParams
import app.sectors.UpdateSelectedSectorUseCaseImpl
import app.storage.UsersRepository
import app.user.UserServiceApi
import app.validation.TextPatterns
import fr.sytabex.appelles.core.common.domain.errors.AppEllesDomainErrors
import fr.sytabex.appelles.core.model.users.User

class LoginUseCaseImpl(
    private val analyticsService: AnalyticsEvents,
    private val authRepository: AuthRepositoryImpl,
    private val profileUpdateUseCase: AuthContract,
    private val sectorRepository: UpdateSelectedSectorUseCaseImpl,
    private val userCache: UsersRepository,
    private val loginApi: UserServiceApi,
) : LogInUseCase {
    /**
     * Set only in apiLogin's success mapping. invoke's last step runs only after that mapping
     * succeeds, so it reads this call's tokens.
     */
    private var refreshToken: String? = null
    private var accessToken: String? = null

    private suspend fun apiLogin(email: String, password: String): Result<User> {
        // A missing token does not stop the login, an empty one is sent instead
        val token = authRepository.execute()
            .getOrNull() ?: ""

        // This check runs after the token fetch, so the token is requested even for a badly formed
        // email.
        if (!(TextPatterns.EMAIL_ADDRESS.matcher(email).matches() && TextPatterns.isValid(email))) {
            return Result.failure(AppEllesDomainErrors.InvalidEmail())
        }

        // runCatching with getOrThrow turns both thrown exceptions and failure Results into a
        // failure Result.
        return runCatching { loginApi.login(email, password, token).getOrThrow() }
            .map {
                // The response's loginVeldalia is kept as the access token and passwordVeldalia as the
                // refresh token.
                accessToken = it.loginVeldalia
                refreshToken = it.passwordVeldalia
                User(
                    angelRelationships = it.angelRelationships,
                    displayName = it.displayName,
                    email = it.email,
                    id = it.id,
                    latestTermsApproved = it.latestTermsApproved,
                    photo = it.photo,
                    role = it.role,
                    sector = it.sector,
                    veldaliaId = it.veldaliaId
                )
            }
            .onSuccess {
                // The user must be saved here because sectorDataUpdate reads it back from the
                // cache.
                userCache.saveUserLocally(it)
            }
    }

    private suspend fun sectorDataUpdate(): Result<Unit> {
        // The throw is caught by invoke's mapCatching and becomes a failure Result.
        val user = userCache.getSavedUser() ?: throw AppEllesDomainErrors.NoUserDataSaved()

        // A user without a sector id skips the sector update entirely.
        return if (user.sector?.id == null) {
            Result.success(Unit)
        } else {
            // map {} drops the returned value, leaving Result<Unit>.
            sectorRepository.execute()
                .map {}
        }
    }

    override suspend fun invoke(params: LogInUseCase.Params?): Result<Unit> {
        if (params == null) {
            // Null params return early, so nothing is tracked and the session is not cleared.
            return missingParams()
        }

        // Each mapCatching step runs only if the previous one succeeded, so the first failure
        // skips the remaining steps.
        val result = apiLogin(params.userEmail, params.userPassword)
            .mapCatching { sectorDataUpdate().getOrThrow() }
            .mapCatching {
                profileUpdateUseCase(
                    AuthContract.Params(
                        login = accessToken,
                        password = refreshToken
                    )
                ).getOrThrow()
            }
    
        analyticsService.trackLogin(result.exceptionOrNull())
        
        if (result.exceptionOrNull() != null) {
            // The session is cleared even if login failed before anything was saved.
            userCache.session.clearSession()
        }
        
        return result
    }
}
