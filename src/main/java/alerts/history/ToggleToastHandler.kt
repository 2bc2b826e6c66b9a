package alerts.history

import alerts.R
import android.content.Context
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Shows a short snackbar whose message depends on the boolean it is invoked with.
 */
internal class ToggleToastHandler(
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
    private val context: Context
) : (Boolean) -> Unit {
    /**
     * True (reminders switched on) shows toast_enabled and false shows toast_disabled. Each call
     * launches its own coroutine, so the caller never suspends while the snackbar is on screen.
     */
    override fun invoke(showError: Boolean) {
        scope.launch {
            val message = if (showError) {
                context.getString(R.string.toast_enabled)
            } else {
                context.getString(R.string.toast_disabled)
            }
            snackbarHostState.showSnackbar(message, duration = SnackbarDuration.Short)
        }
    }
}
