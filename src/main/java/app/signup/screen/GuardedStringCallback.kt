/*
 * When invoked with skip false, passes the stored form's email to the callback; otherwise does
 * nothing.
 */
package app.signup.screen

class GuardedStringCallback(
    private val skip: Boolean,
    private val callback: (String) -> Unit,
    private val state: SignUpDataForm,
) : () -> Unit {
    override fun invoke() {
        if (skip.not()) {
            callback(state.email)
        }
    }
}
