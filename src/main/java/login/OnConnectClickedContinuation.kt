/*
 * Connects with the form value current at call time, handing results to the given success and
 * error callbacks.
 */
package login

import connection.ConnectionResult
import fr.sytabex.onboarding.login.LoginViewModel

private suspend fun OnConnectClickedContinuation(
    viewModel: LoginViewModel,
    onSuccess: (ConnectionResult) -> Unit,
    onError: (Throwable) -> Unit,
) {
    viewModel.connectUser(
        viewModel.loginDataForm.value,
        onSuccess,
        onError,
    )
}
