/*
 * Logs the user out. It records the event, schedules the server logout as background work, stops
 * playback, clears the session and cache, and then opens the login screen. Because the server call
 * is deferred work, the local logout does not wait on the network.
 */
package app.user2

import analytics.AnalyticsEvents
import app.alert.PlaybackController
import app.coroutines.CoroutinesDispatcherProvider
import app.navigation.ScreensNavigator
import app.storage.UsersRepository
import app.user.SessionState
import app.usecase.SuspendParamCall
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import fr.sytabex.appelles.core.network.services.user.ApiLogoutWorker
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.withContext

internal class LogOutUseCase(
    private val alertService: PlaybackController,
    private val analyticsService: AnalyticsEvents,
    private val logoutWorkScheduler: SessionState,
    private val sessionCleaner: SessionCleaner,
    private val dispatchers: CoroutinesDispatcherProvider,
    private val cacheService: CacheService<String>,
    private val databaseService: ScreensNavigator,
    private val userService: UsersRepository,
): SuspendParamCall<Unit, Unit> {

    /**
     * Always reports success; an exception thrown inside logOut propagates instead of becoming a
     * failed Result.
     */
    override suspend fun invoke(params: Unit?): Result<Unit> {
        logOut()
        return Result.success(Unit)
    }

    suspend fun logOut() {
        analyticsService.trackLogout()

        val session = logoutWorkScheduler.session
        // The work runs only once a network is connected and at least 30 seconds (30000 ms) after
        // it is scheduled.
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        // Both session tokens reach the worker as string input data under these keys.
        val data = Data.Builder().apply {
            mapOf(
                "fr.sytabex.app_elles.services.user.WORKER_LOGOUT_API_TOKEN" to session.apiToken,
                "fr.sytabex.app_elles.services.user.WORKER_LOGOUT_API_REFRESH_TOKEN" to session.apiRefreshToken
            ).forEach { (key, value) -> putString(key, value) }
        }.build()
        val request = OneTimeWorkRequest.Builder(ApiLogoutWorker::class.java)
            .setInputData(data)
            .setInitialDelay(30000L, TimeUnit.MILLISECONDS)
            .setConstraints(constraints)
            .addTag("WORKER_TAG_LOGOUT")
            .build()
        // REPLACE with a fixed unique name means a repeated logout swaps any pending logout work
        // for this request instead of queuing a second one.
        logoutWorkScheduler.workerParams.enqueueUniqueWork(
            "fr.sytabex.app_elles.services.user.WORKER_LOGOUT",
            ExistingWorkPolicy.REPLACE,
            request
        )

        if (alertService.isReady) {
            alertService.stop()
        }

        // The email is read before sessionCleaner runs and is then passed to openLogin; it is null
        // if no user is saved.
        val user = userService.getSavedUser()
        val userId = user?.email
        sessionCleaner.execute(null)

        cacheService.clear()

        // Only navigation is switched to the main dispatcher; the steps above run on the caller's
        // context.
        withContext(dispatchers.mainDispatcher) {
            databaseService.openLogin(userId)
        }
    }

}
