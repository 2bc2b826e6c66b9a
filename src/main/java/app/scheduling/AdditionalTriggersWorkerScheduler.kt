/*
 * Starts or stops a periodic background check depending on whether the audio jack or power button
 * trigger mode is enabled. execute reads both flags' current values once per call, so it must be
 * called again after either setting changes for the schedule to follow.
 */
package app.scheduling

import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import fr.sytabex.app_elles.services.triggers.AdditionalTriggerModesServiceCheckerWorker
import java.util.concurrent.TimeUnit
import app.trigger.TriggerStateHolder
import app.usecase.SuspendCall as TriggerRepository

class AdditionalTriggersWorkerScheduler(
    private val settings: TriggerStateHolder,
    workManager: WorkManager,
) : TriggerRepository<Unit, Unit> {
    private val workManager: WorkManager = workManager

    override fun execute(params: Unit?) {
        val notificationWithAudio = settings.audioJackEnabled.value
        val notificationWithoutAudio = settings.powerButtonEnabled.value
        val shouldWork = notificationWithAudio || notificationWithoutAudio
        // The periodic check only runs while one of the additional trigger modes is enabled
        if (shouldWork) {
            // Fifteen minutes is the shortest repeat interval WorkManager accepts for periodic
            // work. The tag added here is what the else branch uses to cancel the work.
            val request = PeriodicWorkRequest.Builder(AdditionalTriggerModesServiceCheckerWorker::class.java, 15, TimeUnit.MINUTES)
                .addTag("fr.sytabex.app_elles.domain.WORKER_TAG_ADDITIONAL_TRIGGERS_SERVICE_CHECKER")
                .build()
            // Using a unique name with the UPDATE policy keeps one scheduled request across
            // repeated calls instead of stacking duplicates.
            workManager.enqueueUniquePeriodicWork(
                "fr.sytabex.app_elles.domain.WORKER_NAME_ADDITIONAL_TRIGGERS_SERVICE_CHECKER", ExistingPeriodicWorkPolicy.UPDATE, request
            )
        } else {
            // Cancelling by tag stops every work request carrying this tag, not only the one
            // enqueued under the unique name above.
            workManager.cancelAllWorkByTag("fr.sytabex.app_elles.domain.WORKER_TAG_ADDITIONAL_TRIGGERS_SERVICE_CHECKER")
        }
    }
}
