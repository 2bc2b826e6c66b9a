/*
 * Background work that runs the sector writer with a null argument on the IO dispatcher. It
 * reports success when the write succeeds and asks WorkManager to retry otherwise.
 */
package fr.sytabex.sectors.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.sector2.SectorWriter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UpdateSelectedSectorWorker(
    appContext: Context,
    workerParams: WorkerParameters,
    private val updateSelectedSectorUseCase: SectorWriter
) : CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result {
        // Starts as retry, so a failed write is rescheduled.
        var result = Result.retry()
        withContext(Dispatchers.IO) {
            if (updateSelectedSectorUseCase.invoke(null).isSuccess) {
                result = Result.success()
            }
        }
        return result
    }

}
