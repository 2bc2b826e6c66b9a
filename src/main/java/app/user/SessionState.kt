/*
 * Bundles the app preferences with a WorkManager and exposes the preferences both as the session
 * property and as the ValueHolder value.
 */
package app.user

import androidx.work.WorkManager
import app.common.ValueHolder
import app.preferences.AppPreferences

class SessionState(
    val session: AppPreferences,
    workerParams: WorkManager
) : ValueHolder<AppPreferences> {
    override val value: AppPreferences get() = session

    /**
     * The WorkManager that runs the server logout.
     */
    val workerParams: WorkManager = workerParams
}
