/*
 * Keeps the signed-in user in session preferences and syncs changes with the remote user service.
 * Every read goes to session.userFlow, so all getters and savedUserFlow see one current value.
 * Remote writes call the service, then store the returned or adjusted user through saveUserLocally
 * only on success. A failure leaves the saved copy untouched.
 */
package app.storage

import app.preferences.AppPreferences
import app.user.UserServiceApi
import fr.sytabex.appelles.core.common.domain.errors.AppEllesDomainErrors
import fr.sytabex.appelles.core.model.users.User
import fr.sytabex.appelles.core.model.users.UserSector
import kotlinx.coroutines.flow.StateFlow

class UsersRepository(
    val session: AppPreferences,
    val userService: UserServiceApi
) {

    /**
     * When no user is saved, a successful fetch still returns success but stores nothing.
     */
    suspend fun addSavedUserPhoto(photoId: String): Result<Unit> {
        return userService.fetchMedia(photoId).fold(
            onSuccess = { photo ->
                // The server now holds the photo as the user's; the saved copy follows.
                getSavedUser()?.let { saveUserLocally(it.copy(photo = photo)) }
                return Result.success(Unit)
            },
            onFailure = {
                return Result.failure(it)
            }
        )
    }

    suspend fun changeSavedUserSelectedSector(sectorId: Int): Result<Unit> {
        val user = getSavedUser() ?: run {
            return Result.failure(
                AppEllesDomainErrors.NoUserDataSaved()
            )
        }

        // Choosing the sector already held returns success with no network call; e.g. saved sector
        // 3 and sectorId 3 stops here.
        if (user.sector?.id?.let { it == sectorId } == true) {
            return Result.success(Unit)
        }

        // Only the id is set here; the saved copy takes whatever updateUser returns.
        val copy = user.copy(sector = UserSector(sectorId))

        return userService.updateUser(copy).fold(
            onSuccess = {
                saveUserLocally(it)
                return Result.success(Unit)
            },
            onFailure = {
                return Result.failure(it)
            }
        )
    }

    /**
     * With no saved user or no photo there is nothing to remove, and both cases return success.
     */
    suspend fun deleteSavedUserPhoto(): Result<Unit> {
        val user = getSavedUser() ?: run {
            return Result.success(Unit)
        }
        return user.photo?.let {
            // The saved photo is cleared only after the service call succeeds, and that call's
            // result is returned as is.
            userService.uploadPhoto(it).onSuccess { saveUserLocally(user.copy(photo = null)) }
        } ?: Result.success(Unit)
    }

    fun getSavedUser(): User? {
        return session.userFlow.value
    }

    /** The saved user, or NoUserDataSaved. */
    fun getSavedUserResult(): Result<User> =
        getSavedUser()?.let { Result.success(it) } ?: Result.failure(AppEllesDomainErrors.NoUserDataSaved())

    /** The saved user and each later change. */
    val savedUserFlow: StateFlow<User?> get() = session.userFlow

    fun getUserName(): String? = getSavedUser()?.displayName

    fun getEmail(): String? = getSavedUser()?.email

    suspend fun modifyUser(user: User): Result<User> {
        return userService.updateUser(user).fold(
            onSuccess = {
                saveUserLocally(it)
                return Result.success(it)
            },
            onFailure = {
                return Result.failure(it)
            }
        )
    }

    fun saveUserLocally(user: User) {
        session.setUser(user)
    }

    /**
     * The saved user's id is needed to fetch a fresh copy, so without one this fails with
     * NoUserDataSaved.
     */
    suspend fun refreshUser(): Result<User> {
        val user = getSavedUser() ?: run {
            return Result.failure(
                AppEllesDomainErrors.NoUserDataSaved()
            )
        }

        return userService.getUser(user.id).fold(
            onSuccess = {
                saveUserLocally(it)
                return Result.success(it)
            },
            onFailure = {
                return Result.failure(it)
            }
        )
    }

    /**
     * Needs no saved user beforehand: the service's returned user is stored even if none was saved
     * before.
     */
    suspend fun updateSavedUserEmail(email: String): Result<Unit> {
        return userService.updateUserEmail(email).fold(
            onSuccess = {
                saveUserLocally(it)
                return Result.success(Unit)
            },
            onFailure = {
                return Result.failure(it)
            }
        )
    }
}
