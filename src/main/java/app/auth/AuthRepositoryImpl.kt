package app.auth

import app.usecase.SuspendParamCall
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.tasks.await

/**
 * Gives this device's push (Firebase Cloud Messaging) token, which the backend stores with the
 * user's device at login and on each token change. A failure when Firebase gives no token.
 */
class AuthRepositoryImpl : SuspendParamCall<String, Unit> {
    override suspend fun execute(params: Unit?): Result<String> =
        runCatching { FirebaseMessaging.getInstance().token.await() }
}
