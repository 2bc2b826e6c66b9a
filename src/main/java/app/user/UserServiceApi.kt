/*
 * Declares the suspending user operations a client implements, covering login, profile, password,
 * email, media and account calls, and each wraps its outcome in a Result.
 */
package app.user

import fr.sytabex.appelles.core.model.resources.MediaObject
import fr.sytabex.appelles.core.model.users.User
import fr.sytabex.appelles.core.network.response.LoginUserResponse

interface UserServiceApi {
    suspend fun updateUser(user: User): Result<User>
    suspend fun getUser(id: Int): Result<User>
    suspend fun requestPasswordChange(
        userId: Int,
        oldPassword: String,
        newPassword: String
    ): Result<Unit>

    suspend fun fetchMedia(url: String): Result<MediaObject>
    /**
     * Unlike authenticate, login also sends a device id and yields a LoginUserResponse rather than
     * a User.
     */
    suspend fun login(
        login: String,
        password: String,
        deviceId: String
    ): Result<LoginUserResponse>

    suspend fun authenticate(
        login: String,
        password: String
    ): Result<User>

    suspend fun sendConfirmationEmail(resend: Boolean): Result<Unit>
    suspend fun uploadPhoto(it: MediaObject): Result<Unit>
    suspend fun deleteAccount(id: Int): Result<Unit>
    /**
     * It takes no date argument, so the implementation chooses the approval date.
     */
    suspend fun setTermsApprovalDate(): Result<Unit>
    suspend fun resetPassword(email: String): Result<Unit>
    suspend fun updateUserEmail(email: String): Result<User>
}
