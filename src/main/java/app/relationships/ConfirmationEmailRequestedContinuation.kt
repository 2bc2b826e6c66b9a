/*
 * Requests a confirmation email through the model's user service; on success it records an
 * analytics event and then calls onDismiss, while a failure goes only to onError, with nothing
 * tracked.
 */
package app.relationships

import app.navigation2.Destination
import fr.sytabex.contacts.ui.dialogs.relationshipsmanagementnotallowed.RelationshipManagementNotAllowedViewModel

suspend fun confirmationEmailRequested(model: RelationshipManagementNotAllowedViewModel, onError: (Throwable) -> Unit, onDismiss: () -> Unit) {
    // Only the failure matters here: any success value is dropped.
    val error = model.userService.sendConfirmationEmail(false).exceptionOrNull()

    if (error != null) {
        onError(error)
    } else {
        model.analyticsService.trackAccountConfirmationEmailRequested(Destination.ProtectiveContact.PROTECTIVE_CONTACT)
        onDismiss()
    }
}
