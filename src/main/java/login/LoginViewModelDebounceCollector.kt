package login

import Gd.e_2
import Gd.n_2
import fr.sytabex.onboarding.login.LoginViewModel

private suspend fun LoginViewModelDebounceCollector(viewModel: LoginViewModel) {
    // 300L is the debounce window in milliseconds; each collected value is then validated.
    e_2.i(n_2(e_2.h(viewModel.loginDataForm, 300L)))
        .c { loginData ->
            viewModel.checkLoginData(loginData)
        }
}
