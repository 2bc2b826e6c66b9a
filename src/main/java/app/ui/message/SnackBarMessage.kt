package app.ui.message

import androidx.annotation.StringRes
import androidx.compose.material3.SnackbarDuration

/**
 * Holds a string resource id rather than text, so the string is resolved only when shown.
 */
data class SnackBarMessage(
    @get:StringRes @StringRes val text: Int,
    val duration: SnackbarDuration
)
