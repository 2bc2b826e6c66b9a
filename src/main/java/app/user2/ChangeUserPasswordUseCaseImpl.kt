/*
 * Checks a password-change request locally, then sends it to the user service under the saved
 * user's id. Each failed check returns a failed Result before any remote call is made.
 */
package app.user2

import app.form.PasswordRules
import app.serialization.AppendHelper
import app.storage.UsersRepository
import app.user.UserServiceApi
import fr.sytabex.appelles.core.common.domain.errors.AppEllesDomainErrors

internal class ChangeUserPasswordUseCaseImpl(
    private val userRepository: UsersRepository,
    private val userService: UserServiceApi,
) : ChangeUserPasswordUseCase {

    override suspend fun invoke(params: ChangeUserPasswordUseCase.Params?): Result<Unit> {
        if (params == null) {
            return AppendHelper.invalidParamsFailure()
        }

        val currentPassword = params.currentPassword
        // Only the current password is checked for blank here; the new password is left to
        // PasswordRules.
        if (currentPassword.isBlank()) {
            return AppendHelper.invalidParamsFailure()
        }

        val user = userRepository.getSavedUser()
            ?: return Result.failure(AppEllesDomainErrors.NoUserDataSaved())

        val password = params.password

        // Any validation error is returned unchanged as the failure.
        val passwordError = PasswordRules()
            .validatePassword(password)
            .exceptionOrNull()
        if (passwordError != null) {
            return Result.failure(passwordError)
        }

        return userService.requestPasswordChange(
            userId = user.id,
            oldPassword = currentPassword,
            newPassword = password
        )
    }
}
