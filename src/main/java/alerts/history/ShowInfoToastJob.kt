/*
 * Shows the alert-history info text as a short snackbar and suspends until that snackbar is
 * dismissed.
 */
package alerts.history

import alerts.R
import android.content.Context
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState

internal suspend fun showInfoToast(snackbarHostState: SnackbarHostState, context: Context) {
    val message = context.getString(R.string.alert_history_info_toast)
    snackbarHostState.showSnackbar(message, duration = SnackbarDuration.Short)
}
