/*
 * Background work that asks the injected ForegroundServiceStarter to check the trigger-mode
 * foreground service; doWork calls check with null and reports success whenever that call returns,
 * so WorkManager sees a failure only if check throws.
 */
package fr.sytabex.app_elles.services.triggers

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.scheduling.ForegroundServiceStarter
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject

@HiltWorker
class AdditionalTriggerModesServiceCheckerWorker
@AssistedInject
constructor(
    @Assisted appContext: Context,
    @Assisted workerParams: WorkerParameters,
    private val additionalTriggerModesForegroundServiceCheckerUseCase:
        ForegroundServiceStarter,
) : CoroutineWorker(appContext, workerParams) {
    override suspend fun doWork(): Result {
        additionalTriggerModesForegroundServiceCheckerUseCase.check(null)
        return Result.success()
    }
}
