/*
 * Binds a fixed email to a callback, so a no-argument call passes that email on.
 */
package app.ui.resetpassword

class EmailSubmitAction(
    private val email: String,
    private val onNewPasswordRequested: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onNewPasswordRequested(email)
    }
}
