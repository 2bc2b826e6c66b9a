/*
 * Wraps an email-change callback as a function object that forwards each edited string unchanged.
 */
package app.ui.resetpassword

class EmailChangedForwarder(
    private val onEmailChanged: (String) -> Unit
) : (String) -> Unit {

    override fun invoke(p1: String) { onEmailChanged(p1) }

}
