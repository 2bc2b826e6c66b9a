/*
 * Checks the view model's login form once typing pauses. A value is passed on after 300 ms without
 * a newer one, and is skipped if it equals the last value checked.
 */
package login

import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import fr.sytabex.onboarding.login.LoginViewModel

@OptIn(FlowPreview::class)
private suspend fun LoginViewModelDebounceCollector(viewModel: LoginViewModel) {
    viewModel.loginDataForm.debounce(300L).distinctUntilChanged()
        .collect { loginData ->
            viewModel.checkLoginData(loginData)
        }
}
