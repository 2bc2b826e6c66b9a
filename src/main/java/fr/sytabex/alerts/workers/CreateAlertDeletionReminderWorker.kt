/*
 * WorkManager job that creates a deletion reminder for one alert by calling a coroutine use case
 * from a blocking worker. doWork reads the alert id from the input data and holds the worker
 * thread in runBlocking until the use case returns a Result. Success completes the work; on
 * failure the job asks to retry or, after enough attempts, fails for good.
 */
package fr.sytabex.alerts.workers

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.alerts.CreateAlertDeletionReminderUseCase
import app.coroutines.CoroutinesDispatcherProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlin.coroutines.CoroutineContext

class CreateAlertDeletionReminderWorker(
    appContext: Context,
    workerParams: WorkerParameters,
    private val coroutineDispatcherProvider: CoroutinesDispatcherProvider,
    private val createAlertDeletionReminderUseCase: CreateAlertDeletionReminderUseCase,
) : Worker(appContext, workerParams), CoroutineScope {
    private val coroutineScope: Job = SupervisorJob()

    override val coroutineContext: CoroutineContext
        get() = coroutineDispatcherProvider.defaultDispatcher + coroutineScope

    override fun doWork(): Result {
        // If alertId is missing or is not a Long, it falls back to 0L, and the use case still runs
        // with id 0.
        val alertId = inputData.keyValueMap["alertId"] as? Long ?: 0L
        return runBlocking {
            async {
                createAlertDeletionReminderUseCase(
                    CreateAlertDeletionReminderUseCase.Params(alertId)
                )
            }.await()
        }.fold(
            onSuccess = {
                Result.success()
            },
            onFailure = {
                if (runAttemptCount < MAX_ATTEMPTS) {
                    Result.retry()
                } else {
                    Result.failure()
                }
            }
        )
    }

    companion object {
        private const val MAX_ATTEMPTS = 5
    }
}
