/*
 * Confirms the stored user is complete: a saved user, a non-empty display name, a sector, and
 * isMuted() returning true on the playback controller. The checks run in that order, and the first
 * one that fails decides which error is returned.
 */
package app.user2

import app.alert.PlaybackController
import app.storage.UsersRepository
import fr.sytabex.appelles.core.common.domain.errors.AppEllesDomainErrors
import fr.sytabex.appelles.core.model.users.User
import kotlinx.coroutines.flow.first

class StoredUserChecker(
    private val tokenService: PlaybackController,
    private val userStorage: UsersRepository
) : ValidateStoredUserUseCase {
    override suspend operator fun invoke(input: Unit?): Result<Unit> = checkUserData()

    suspend fun checkUserData(): Result<Unit> {
        // first() takes the flow's current value, and a null user stops here.
        val user: User = userStorage.session.userFlow.first() ?: return Result.failure(
            AppEllesDomainErrors.NoUserDataSaved()
        )
        return if (user.displayName.isNullOrEmpty()) {
            Result.failure(AppEllesDomainErrors.NoUserDisplayNameSaved())
        } else if (user.sector == null) {
            Result.failure(AppEllesDomainErrors.NoUserSectorSaved())
        } else if (!tokenService.isMuted()) {
            Result.failure(AppEllesDomainErrors.VeldaLiaTokenInvalid())
        } else {
            Result.success(Unit)
        }
    }
}
