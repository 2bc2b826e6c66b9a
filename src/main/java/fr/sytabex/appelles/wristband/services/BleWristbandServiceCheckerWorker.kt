/*
 * WorkManager task that calls check on the injected ForegroundServiceStarter, passing null, and
 * reports success once that call returns.
 */
package fr.sytabex.appelles.wristband.services

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import wristband.worker.ForegroundServiceStarter

class BleWristbandServiceCheckerWorker(
    appContext: Context,
    workerParams: WorkerParameters,
    private val wristbandForegroundServiceCheckerUseCase: ForegroundServiceStarter,
) : Worker(
    appContext,
    workerParams,
) {

    override fun doWork(): Result {
        wristbandForegroundServiceCheckerUseCase.check(null)
        // Returned whatever the check found.
        return Result.success()
    }
}
