/*
 * Success callback for the confirmation request. It clears loading, shows a long toast saying the
 * verification email was sent, and only then calls onDismiss.
 */
package app.relationships

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import fr.sytabex.contacts.R

class ShowToastAndDismiss(
    private val loading: MutableState<Boolean>,
    private val context: Context,
    private val onDismiss: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        loading.value = false
        Toast
            .makeText(
                context,
                R.string.email_verification_request_sent,
                Toast.LENGTH_LONG,
            ).show()
        onDismiss()
    }
}
