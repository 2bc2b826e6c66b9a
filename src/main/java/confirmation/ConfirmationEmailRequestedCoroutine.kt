/*
 * Asks the model's user service to send a confirmation email. On failure, only onError runs; on
 * success, the request is tracked from the protective-contact destination, and then onSuccess
 * runs.
 */
package confirmation

import app.navigation2.Destination
import fr.sytabex.alerts.ui.dialogs.dataexportnotallowed.DataExportNotAllowedDialogViewModel

internal suspend fun confirmationEmailRequested(
    model: DataExportNotAllowedDialogViewModel,
    onError: (Throwable) -> Unit,
    onSuccess: () -> Unit
) {
    model.userService.sendConfirmationEmail(false)
        .onFailure(onError)
        .onSuccess {
            model.analyticsService.trackAccountConfirmationEmailRequested(from = Destination.ProtectiveContact.PROTECTIVE_CONTACT)
            onSuccess()
        }
}
