package app.ui.message

import androidx.annotation.StringRes
import androidx.compose.material3.SnackbarDuration
import fr.sytabex.app_elles.R

/**
 * Holds a string resource id rather than text, so the string is resolved only when shown.
 */
data class SnackBarMessage(
    @get:StringRes @StringRes val text: Int,
    val duration: SnackbarDuration
) {
    companion object {
        /** The picked photo could not be copied for its upload. */
        val AvatarImportError = SnackBarMessage(R.string.account_avatar_import_error, SnackbarDuration.Short)

        /** A new confirmation e-mail is on its way. */
        val ConfirmationEmailSent = SnackBarMessage(R.string.confirmation_email_sent_message, SnackbarDuration.Short)
    }
}
