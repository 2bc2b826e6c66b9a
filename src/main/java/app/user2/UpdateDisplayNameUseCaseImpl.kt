package app.user2

import app.form.DisplayNameRules
import app.serialization.AppendHelper
import app.storage.UsersRepository
import fr.sytabex.appelles.core.common.domain.errors.AppEllesDomainErrors
import fr.sytabex.appelles.core.model.users.User
import fr.sytabex.appellescommons.DomainError

class UpdateDisplayNameUseCaseImpl(
    private val userRepository: UsersRepository
) : UpdateDisplayNameUseCase {
    override suspend fun invoke(params: UpdateDisplayNameUseCase.Params?): Result<User> {
        val newDisplayName = params?.newDisplayName ?: return AppendHelper.missingParams()
        // Without a saved user there is nothing to copy, so NoUserDataSaved is returned.
        val currentUser = userRepository.getSavedUser()
            ?: return Result.failure(AppEllesDomainErrors.NoUserDataSaved())

        // An unchanged name returns the saved user untouched, skipping both the pattern check and
        // the save. No name is the empty one the account form shows.
        if (currentUser.displayName.orEmpty() == newDisplayName) {
            return Result.success(currentUser)
        }

        if (!DisplayNameRules.displayNamePattern.matches(newDisplayName)) {
            return Result.failure(DomainError.InvalidDisplayName())
        }

        val nextUser = currentUser.copy(displayName = newDisplayName)
        // The server's copy is updated and saved locally; the repository's result is returned as is.
        return userRepository.modifyUser(nextUser)
    }
}
