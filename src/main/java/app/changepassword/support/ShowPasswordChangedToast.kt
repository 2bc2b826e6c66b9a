/*
 * Shows a short success toast, then calls onSuccess.
 */
package app.changepassword.support

import android.content.Context
import android.widget.Toast
import fr.sytabex.password.R

internal class ShowPasswordChangedToast(
    private val context: Context,
    private val onSuccess: () -> Unit,
) : () -> Unit {
    override operator fun invoke() {
        Toast.makeText(context, context.getString(R.string.general_password_changed), Toast.LENGTH_SHORT).show()
        // The toast is not tied to the screen, so it stays visible if onSuccess navigates away.
        onSuccess()
    }
}
