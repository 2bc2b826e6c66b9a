/*
 * Sends an angel invitation through the view model's user service; failure goes to onFailure,
 * success is tracked before onSuccess runs.
 */
package app.garvetia

import fr.sytabex.contacts.ui.dialogs.garveTia.GarveTiaViewModel

suspend fun sendAngelGarveTiaCoroutine(
    viewModel: GarveTiaViewModel,
    email: String,
    onFailure: (Throwable) -> Unit,
    onSuccess: () -> Unit
) {
    viewModel.userService.sendAngelInvitation(email)
        .onFailure { onFailure(it) }
        .onSuccess {
            viewModel.analyticsService.trackGarveTiaSent(true)
            onSuccess()
        }
}
