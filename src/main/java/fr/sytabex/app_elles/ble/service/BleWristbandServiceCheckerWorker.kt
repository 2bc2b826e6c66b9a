/*
 * A WorkManager job that rebuilds the user session from encrypted preferences and the default
 * preferences on each run. If the session has a wristband, it starts the wristband foreground
 * service; otherwise it passes the session to SessionScheduler. The job reports success after
 * either branch.
 */
package fr.sytabex.app_elles.ble.service

import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import config.SchedulerConfig
import di.DependencyProvider
import scheduler.SessionScheduler
import session.UserSession
import session.UserSessionRequest

class BleWristbandServiceCheckerWorker(private val context: Context, params: WorkerParameters)
    : Worker(context, params) {

    /**
     * Builds a new encrypted preferences instance on every call, with a fresh MasterKey handle
     * using AES256-GCM. Keys are encrypted with AES256-SIV and values with AES256-GCM. The file
     * name is fixed, so every caller reads the same store.
     */
    private fun createEncryptedPreferences(): EncryptedSharedPreferences {
        return EncryptedSharedPreferences.create(
            context,
            "fr.sytabex.app_elles",
            MasterKey.Builder(context)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build(),
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        ) as EncryptedSharedPreferences
    }

    override fun doWork(): Result {
        // The session needs these dependencies, so they must be obtained before UserSession.load
        // is called.
        val dependencies = DependencyProvider.provide()

        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val userSession = UserSession.load(
            UserSessionRequest(createEncryptedPreferences(), dependencies, sharedPreferences)
        )

        // Restart the wristband service when one is known, otherwise reschedule through the session
        if (userSession.wristband != null) {
            // On Android 8 and later, a service started this way must call startForeground soon
            // after starting, or the system stops it.
            ContextCompat.startForegroundService(
                context,
                Intent(context, BleWristbandService::class.java)
            )
        } else {
            val scheduler = SessionScheduler(userSession, WorkManager.getInstance(context))

            scheduler.schedule(SchedulerConfig.Options(false))
        }

        // Success is returned in both branches. An exception thrown above escapes doWork, and
        // WorkManager then counts the run as a failure.
        return Result.success()
    }
}
