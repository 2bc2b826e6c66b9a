/*
 * Callback that passes on a copy of the captured form with only its email replaced.
 */
package login

private class EmailChangedAction(
    private val onLoginDataChange: (LoginDataForm) -> Unit,
    private val loginData: LoginDataForm,
) : (String) -> Unit {
    override fun invoke(email: String) {
        onLoginDataChange(loginData.copy(email = email))
    }
}
