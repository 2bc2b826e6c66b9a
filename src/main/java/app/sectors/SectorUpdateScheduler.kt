/*
 * Schedules a once-a-day background refresh of the selected sector. The refresh may run only while
 * a network connection is available.
 */
package app.sectors

import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import app.usecase.SuspendCall
import fr.sytabex.sectors.workers.UpdateSelectedSectorWorker
import java.util.concurrent.TimeUnit

class SectorUpdateScheduler(private val workManager: WorkManager): SuspendCall<Unit, Unit> {
    override fun execute(state: Unit?) {
        // The tag lets this work be queried or cancelled as a group, apart from its unique name.
        val request = PeriodicWorkRequestBuilder<UpdateSelectedSectorWorker>(1, TimeUnit.DAYS)
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            )
            .addTag("WORKER_TAG_UPDATES")
            .build()

        // KEEP with this unique name means repeated calls leave an already queued job in place, so
        // its daily period is not restarted.
        workManager.enqueueUniquePeriodicWork(
            "fr.sytabex.app_elles.domain.WORKER_UPDATE_SELECTED_SECTOR",
            ExistingPeriodicWorkPolicy.KEEP,
            request
        )
    }
}
