/*
 * Schedules or cancels a periodic WorkManager job for the BLE wristband service checker. Work is
 * enqueued only when enabling is requested and a wristband is stored. Any other case cancels all
 * work with the checker tag.
 */
package wristband.worker

import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import app.wristband2.WristbandStore
import fr.sytabex.appelles.wristband.services.BleWristbandServiceCheckerWorker
import java.util.concurrent.TimeUnit

class WristbandCheckerScheduler(
    private val wristbandStore: WristbandStore,
    private val workManager: WorkManager
) : WristbandCheckerToggle {

    override fun execute(params: WristbandCheckerToggle.Params?) {
        // Null params throw IllegalArgumentException before WorkManager is touched.
        requireNotNull(params) { "Params can't be null!" }
        val shouldSchedule = params.enable && wristbandStore.getWristband() != null
        if (shouldSchedule) {
            // 900000 ms is 15 minutes, the WorkManager minimum period. The first run is delayed
            // 500 ms.
            val workRequest = PeriodicWorkRequestBuilder<BleWristbandServiceCheckerWorker>(
                900000L, TimeUnit.MILLISECONDS
            )
                .addTag("fr.sytabex.app_elles.WORKER_TAG_BLE_WRISTBAND_SERVICE_CHECKER")
                .setInitialDelay(500, TimeUnit.MILLISECONDS)
                .build()

            // With UPDATE, repeated enables update the existing unique work instead of adding a
            // duplicate.
            workManager.enqueueUniquePeriodicWork(
                "fr.sytabex.app_elles.WORKER_NAME_BLE_WRISTBAND_SERVICE_CHECKER",
                ExistingPeriodicWorkPolicy.UPDATE,
                workRequest
            )
        } else {
            workManager.cancelAllWorkByTag("fr.sytabex.app_elles.WORKER_TAG_BLE_WRISTBAND_SERVICE_CHECKER")
        }
    }
}
