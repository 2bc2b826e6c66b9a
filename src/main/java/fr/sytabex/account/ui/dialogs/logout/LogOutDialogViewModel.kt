package fr.sytabex.account.ui.dialogs.logout

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.user2.LogOutUseCase as LogOutUseCaseImpl
import kotlinx.coroutines.launch

/**
 * Takes the concrete log-out use case and exposes no state or actions.
 */
class LogOutDialogViewModel internal constructor(
    private val sessionService: LogOutUseCaseImpl
) : ViewModel() {

    /** Logs the user out; [onSuccess] runs once it is done, [onError] gets what went wrong. */
    fun onLogoutRequested(onError: (Throwable) -> Unit, onSuccess: () -> Unit) {
        viewModelScope.launch {
            runCatching { sessionService(null).getOrThrow() }.fold(onSuccess = { onSuccess() }, onFailure = onError)
        }
    }
}
