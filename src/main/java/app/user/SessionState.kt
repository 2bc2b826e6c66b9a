package app.user

import androidx.work.w_2
import app.preferences.AppPreferences
import app.support.SupportWorkerParams

class SessionState(
    val session: AppPreferences,
    workerParams: SupportWorkerParams
) {
    /**
     * Compiles only while SupportWorkerParams is a subtype of w_2; callers see it only as w_2.
     */
    val workerParams: w_2 = workerParams
}
