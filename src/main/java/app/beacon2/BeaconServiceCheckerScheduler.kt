/*
 * Implements BeaconServiceToggle with WorkManager. An enable request while a beacon address is
 * stored enqueues one named periodic BeaconServiceCheckerWorker; every other case cancels the work
 * carrying its tag. The unique name stops repeated enables from stacking duplicate schedules.
 */
package app.beacon2

import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import beacon.BeaconAddressStore
import fr.sytabex.appelles.beacon.services.BeaconServiceCheckerWorker
import java.util.concurrent.TimeUnit

class BeaconServiceCheckerScheduler(
    private val beaconStore: BeaconAddressStore,
    private val workManager: WorkManager,
) : BeaconServiceToggle {

    override fun execute(params: BeaconServiceToggle.Params?) {
        // Missing params are rejected with IllegalArgumentException rather than treated as a
        // disable.
        val enable = params?.enable ?: throw IllegalArgumentException("Params can't be null!")
        // An enable request with no stored address falls through to cancellation, so the check
        // never runs without a beacon to look for.
        if (enable && beaconStore.getAddress() != null) {
            // UPDATE keeps a single schedule under the unique name and updates it in place. The
            // period of 900000 ms is 15 minutes, the WorkManager minimum, and the first run waits
            // 5 seconds.
            workManager.enqueueUniquePeriodicWork(
                /* uniqueWorkName = */ "fr.sytabex.app_elles.WORKER_NAME_BEACON_SERVICE_CHECKER",
                /* existingPeriodWorkPolicy = */ ExistingPeriodicWorkPolicy.UPDATE,
                /* work = */
                PeriodicWorkRequest.Builder(
                    BeaconServiceCheckerWorker::class.java,
                    900000L,
                    TimeUnit.MILLISECONDS
                )
                    .addTag("fr.sytabex.app_elles.WORKER_TAG_BEACON_SERVICE_CHECKER")
                    .setInitialDelay(5, TimeUnit.SECONDS)
                    .build(),
            )
        } else {
            // Cancels by the tag that the enqueued request carries, so this also removes the
            // periodic work created above.
            workManager.cancelAllWorkByTag("fr.sytabex.app_elles.WORKER_TAG_BEACON_SERVICE_CHECKER")
        }
    }
}
