/*
 * Callback that passes on a copy of the captured form with only its password replaced.
 */
package login

private class PasswordChangedAction(
    private val onLoginDataChange: (LoginDataForm) -> Unit,
    private val loginData: LoginDataForm,
) : (String) -> Unit {
    override fun invoke(password: String) {
        onLoginDataChange(loginData.copy(password = password))
    }
}
