/*
 * Click action that reads the email State only when invoked and submits that current text.
 */
package app.ui.resetpassword

import androidx.compose.runtime.State

class SubmitEmailAction(
    private val email: State<String>,
    private val onSubmit: (String) -> Unit
) : () -> Unit {
    override fun invoke() {
        onSubmit(email.value)
    }
}
