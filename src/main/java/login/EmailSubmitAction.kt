/*
 * Sends the captured form's email to the submit callback, doing nothing while the captured loading
 * flag is true.
 */
package login

private class EmailSubmitAction(
    private val isLoading: Boolean,
    private val onEmailSubmit: (String) -> Unit,
    private val loginData: LoginDataForm,
) : () -> Unit {
    override fun invoke() {
        if (!isLoading) {
            onEmailSubmit(loginData.email)
        }
    }
}
