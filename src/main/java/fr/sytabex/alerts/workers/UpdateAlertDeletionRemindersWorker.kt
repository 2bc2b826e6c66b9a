/*
 * WorkManager job that refreshes alert deletion reminders by running a coroutine use case inside
 * runBlocking on the worker thread. The use case's Result decides the outcome: success completes
 * the work, and failure asks for a retry while runAttemptCount is below five, then fails for good.
 */
package fr.sytabex.alerts.workers

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.alerts.UpdateAlertDeletionRemindersUseCase
import app.coroutines.CoroutinesDispatcherProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlin.coroutines.CoroutineContext

class UpdateAlertDeletionRemindersWorker(
    appContext: Context,
    workerParams: WorkerParameters,
    private val coroutineDispatcherProvider: CoroutinesDispatcherProvider,
    private val updateAlertDeletionRemindersWorker: UpdateAlertDeletionRemindersUseCase,
) : Worker(appContext, workerParams), CoroutineScope {
    private val coroutineScope: Job = SupervisorJob()

    override val coroutineContext: CoroutineContext
        get() = coroutineDispatcherProvider.defaultDispatcher + coroutineScope

    override fun doWork(): Result {
        return runBlocking {
            async {
                // The use case is called with null instead of specific params, and the await makes
                // runBlocking wait until it returns.
                updateAlertDeletionRemindersWorker(null)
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
