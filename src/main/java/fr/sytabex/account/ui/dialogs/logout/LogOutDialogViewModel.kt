package fr.sytabex.account.ui.dialogs.logout

import androidx.lifecycle.ViewModel
import app.user2.LogOutUseCaseImpl

/**
 * Takes the concrete log-out use case and exposes no state or actions.
 */
class LogOutDialogViewModel(
    private val sessionService: LogOutUseCaseImpl
) : ViewModel() {
}
