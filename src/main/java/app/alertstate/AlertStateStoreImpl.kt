package app.alertstate

import app.alert.AuthContract
import app.alert.PlaybackController

/**
 * Initializes the alert service: activates the SDK, then connects the user with the given
 * credentials (the session's tokens after a log-in) or, without them, with the account the SDK
 * already holds. The first failure is the result.
 */
class AlertStateStoreImpl(private val alertService: PlaybackController) : AuthContract {
    override suspend fun invoke(params: AuthContract.Params?): Result<Unit> =
        alertService.activate().mapCatching {
            alertService.connectUser(params?.login, params?.password, null).getOrThrow()
        }
}
