/*
 * Deletes the saved user's account on the server and then tears down local state. Stopping
 * playback if it is ready, session cleanup and a notification callback run in sequence, each only
 * after the previous step has succeeded. On success it records analytics and runs the
 * post-deletion lambda on the main dispatcher. On failure it records the failure with its
 * exception, and the Result is returned unchanged either way.
 */
package app.user2

import app.alert.PlaybackController
import app.coroutines.CoroutinesDispatcherProvider
import app.navigation.ScreensNavigator
import analytics.AnalyticsEvents
import app.notification.MessageEventListener
import app.scheduling.SessionCleaner
import app.storage.UsersRepository
import app.user.UserServiceApi
import fr.sytabex.appelles.core.common.domain.errors.AppEllesDomainErrors
import kotlinx.coroutines.withContext

class StoredUserValidator(
    private val alertService: PlaybackController,
    private val analyticsService: AnalyticsEvents,
    private val sessionService: SessionCleaner,
    private val coroutinesDispatcherProvider: CoroutinesDispatcherProvider,
    private val notificationService: MessageEventListener,
    val screensNavigator: ScreensNavigator,
    private val userStorage: UsersRepository,
    private val userService: UserServiceApi
) : UserAccountDeletionUseCase {

    override suspend operator fun invoke(input: Unit?): Result<Unit> = validateStoredUser()

    suspend fun validateStoredUser(): Result<Unit> {
        val user = userStorage.getSavedUser()
        if (user == null) {
            return Result.failure(AppEllesDomainErrors.NoUserDataSaved())
        }

        val result = userService.deleteAccount(user.id)
            .mapCatching {
                if (alertService.isReady) {
                    alertService.stop()
                }
            }
            .mapCatching { sessionService() }
            .map { notificationService.onShow() }
            .onSuccess {
                analyticsService.trackAccountDeleted()

                // Exceptions thrown in this block reach the caller rather than going into the
                // result.
                withContext(coroutinesDispatcherProvider.main) {
                    app.user2.UserAccountDeletionLambda(this@StoredUserValidator).invokeSuspend(null)
                }
            }

        return result.also {
            result.onFailure(analyticsService::trackAccountDeletionFailed)
        }
    }
}
