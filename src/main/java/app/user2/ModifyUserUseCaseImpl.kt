/*
 * Applies optional email and display-name changes to the saved user, then returns the user from
 * the cache's refresh. The email change runs first and the name change second. The first failure
 * returns at once, so a stored email change stays in place if the name update then fails.
 */
package app.user2

import analytics.AnalyticsEvents
import app.serialization.AppendHelper.missingParams
import app.storage.UsersRepository
import app.validation.TextPatterns
import fr.sytabex.appelles.core.common.domain.errors.AppEllesDomainErrors
import fr.sytabex.appelles.core.model.users.User

class ModifyUserUseCaseImpl(
    private val analyticsService: AnalyticsEvents,
    private val profileApi: UpdateDisplayNameUseCase,
    private val userCache: UsersRepository,
) : ModifyUserUseCase {
    override suspend fun invoke(params: ModifyUserUseCase.Params?): Result<User> {
        if (params == null) {
            return missingParams()
        }
        
        // A null email is skipped. An email equal to the saved one skips validation, the update
        // and analytics.
        params.email?.let { email ->
            val savedUser = userCache.getSavedUser() ?: return Result.failure(AppEllesDomainErrors.NoUserDataSaved())
            if (email != savedUser.email) {
                if (!(TextPatterns.EMAIL_ADDRESS.matcher(email).matches() && TextPatterns.isValid(email))) {
                    return Result.failure(AppEllesDomainErrors.InvalidEmail())
                }
                runCatching { userCache.updateSavedUserEmail(email).getOrThrow() }
                    .onFailure { return Result.failure(it) }
                // The event is tracked only after the stored email update succeeds.
                analyticsService.trackAccountEmailChanged()
            }
        }
        
        params.displayName?.let {
            runCatching { profileApi(UpdateDisplayNameUseCase.Params(it)).getOrThrow() }
                .onFailure { return Result.failure(it) }
        }

        // This refresh runs even when both params are null.
        return runCatching { userCache.refreshUser().getOrThrow() }
    }
}
