package fr.sytabex.appelles.beacon.services

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.beacon2.BeaconServiceStarter

/**
 * Implement background logic worker to check for beacon foreground service launch on Android devices.
 *
 * @param[appContext] Application context.
 * @param[workerParams] Configuration parameters used by the developer.
 */
class BeaconServiceCheckerWorker(
    appContext: Context,
    workerParams: WorkerParameters,
    private val beaconForegroundServiceCheckerUseCase: BeaconServiceStarter
) : Worker(appContext, workerParams) {
    /**
     * Returns success whatever start() does, so WorkManager never retries a completed run. Only an
     * exception thrown from start() fails the work.
     */
    override fun doWork(): Result {
        beaconForegroundServiceCheckerUseCase.check(null)
        // Indicate whether the work finished successfully with the Result
        return Result.success()
    }
}
