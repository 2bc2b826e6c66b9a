/*
 * Runs a background job that purges events that are no longer valid, then schedules itself again
 * for the next expiry time that LocalEventManager reports. The companion caches that expiry time
 * in nextNoMoreValidEventsDateTime, where 0 means nothing is scheduled. scheduleNextPurgeIfNeeded
 * lets callers request an earlier run when a new event expires sooner. The work is enqueued as
 * unique work with REPLACE, so at most one purge request waits at a time.
 */
package com.veldalia.localeventmgr

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.veldalia.utils.VeldaLiaAppContext
import com.veldalia.utils.VeldaLiaLog
import java.util.concurrent.TimeUnit
import kotlin.math.max

class PurgeInvalidEventsWorker(appContext: Context, workerParams: WorkerParameters) : Worker(appContext, workerParams) {
    companion object {
        private const val WORK_NAME = "PurgeInvalidEventsWork"
        /**
         * Shared by doWork and scheduleNextPurgeIfNeeded; it is refreshed on every
         * scheduleNextPurge call, and 0 means no purge is pending.
         */
        private var nextNoMoreValidEventsDateTime: Long = 0
        private fun scheduleNextPurge()
        {
            nextNoMoreValidEventsDateTime = LocalEventManager.get().getNextNoMoreValidEventsDateTime()
            if (nextNoMoreValidEventsDateTime != 0L)
            {
                val constraints = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.NOT_REQUIRED)
                    .setRequiresCharging(true)
                    .build()
                // Adds a 60 second margin so the purge runs after the expiry time has passed. For
                // example, an expiry 5000 ms away gives a delay of 65000 ms, and an expiry already
                // in the past gives 60000 ms.
                val nextPurge = max(nextNoMoreValidEventsDateTime - System.currentTimeMillis(), 0L)
                    .plus(60000) // wake-up 60 seconds after nextNoMoreValidEventsDateTime so it's the purge can detect the (nextNoMoreValidEventsDateTime < currentDate)
                val workRequest = OneTimeWorkRequestBuilder<PurgeInvalidEventsWorker>()
                    .setConstraints(constraints)
                    .setInitialDelay(nextPurge, TimeUnit.MILLISECONDS)
                    .addTag(WORK_NAME)
                    .build()
                // REPLACE cancels any pending purge, so rescheduling never stacks requests.
                WorkManager.getInstance(VeldaLiaAppContext.getContext()!!)
                    .enqueueUniqueWork(
                        WORK_NAME,
                        ExistingWorkPolicy.REPLACE,
                        workRequest
                    )
                VeldaLiaLog.d("scheduleNextPurge() : next purge in $nextPurge ms")
            }
            else
            {
                VeldaLiaLog.d("scheduleNextPurge() : no events to purge")
            }
        }

        @JvmStatic
        fun scheduleNextPurgeIfNeeded(validEventDateTime: Long)
        {
            // With a cached expiry of 10:00, an event valid until 09:00 triggers a reschedule, but
            // one valid until 11:00 does not.
            if (validEventDateTime < nextNoMoreValidEventsDateTime || nextNoMoreValidEventsDateTime == 0L) {
                scheduleNextPurge()
            }
        }
    }

    override fun doWork(): Result {
        VeldaLiaLog.d("doWork()")
        LocalEventManager.get().purgeNoMoreValidEvents()
        // This runs after the purge, so the next expiry time is computed from the remaining events
        // only.
        scheduleNextPurge()
        return Result.success()
    }

}
