/*
 * Schedules and runs a periodic background job through WorkManager: at most once per 24-hour
 * period, in its last 4 hours, and only with a connected network. scheduleWakeUp enqueues it under
 * one unique name, replacing any queued copy, and cancelWakeUp removes it by that name. Each run
 * checks whether the access token is still valid, triggers SystemStateHandler.onBackgroundWakeUp
 * only if so, and reports success or failure accordingly.
 */
package com.veldalia.utils

import android.content.Context
import android.os.Looper

import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.Worker

import com.veldalia.state.statemgr.SystemStateHandler

import java.util.concurrent.TimeUnit

internal class WakeUpWorker(appContext: Context, workerParams: WorkerParameters): Worker(appContext, workerParams) {

    /**
     * Used for the token check; onBackgroundWakeUp runs on a separate, newly made
     * SystemStateHandler.
     */
    val systemStateHandler = SystemStateHandler()

    companion object {

        private const val NOTIFICATION_CHANNEL_ID = "WakeUpWorker"
        private const val DISPLAY_NOTIFICATION = false
        private const val WORK_NAME = "WakeUpWork"
        private const val DELAY_IN_HOURS = 24L
        // Each run may happen only within the last 4 hours of its 24-hour period.
        private const val FLEX_INTERVAL_IN_HOURS = 4L

        @JvmStatic
        fun scheduleWakeUp() {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            val periodicWorkRequest = PeriodicWorkRequestBuilder<WakeUpWorker>(DELAY_IN_HOURS, TimeUnit.HOURS, FLEX_INTERVAL_IN_HOURS, TimeUnit.HOURS)
                .setConstraints(constraints)
                .addTag(WORK_NAME)
                .build()

            // REPLACE makes a repeat call cancel the queued request and begin a new period; the
            // app context must be non-null or !! throws.
            WorkManager.getInstance(VeldaLiaAppContext.getContext()!!).enqueueUniquePeriodicWork(
                WORK_NAME,
                ExistingPeriodicWorkPolicy.REPLACE,
                periodicWorkRequest
            )
            VeldaLiaLog.d("scheduleWakeUp() : next wake up in $DELAY_IN_HOURS hours")
        }

        @JvmStatic
        fun cancelWakeUp() {
            // Uses the same unique name as scheduleWakeUp, so it cancels exactly that work.
            WorkManager.getInstance(VeldaLiaAppContext.getContext()!!).cancelUniqueWork(WORK_NAME)
            VeldaLiaLog.d("cancelWakeUp()")
        }
    }

    override fun doWork(): Result {
        VeldaLiaLog.d(  "doWork()")
        // Worker threads have no Looper, so one is made for code that needs it; the check avoids
        // Looper.prepare() throwing when one already exists.
        if (Looper.myLooper() == null) Looper.prepare()

        // Ensure the access token is still valid
        val isAccessValid: Boolean = systemStateHandler.isAccessTokenValid()
        if (isAccessValid) {
            SystemStateHandler().onBackgroundWakeUp()
        }
        // Notify that the work is over
        notify(isAccessValid)
        // Success depends only on the token check; onBackgroundWakeUp's outcome does not change
        // the result.
        return if (isAccessValid) Result.success() else Result.failure()
    }

    private fun notify(success: Boolean) {}
}
