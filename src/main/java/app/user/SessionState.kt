package app.user

import androidx.work.WorkManager
import app.preferences.AppPreferences

class SessionState(
    val session: AppPreferences,
    workerParams: WorkManager
) {
    /**
     * The WorkManager that runs the server logout.
     */
    val workerParams: WorkManager = workerParams
}
