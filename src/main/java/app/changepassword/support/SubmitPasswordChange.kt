/*
 * Starts the password change when the form is submitted, wiring success to a toast plus the
 * caller's onSuccess and failure to the shared error state.
 */
package app.changepassword.support

import androidx.compose.runtime.MutableState
import android.content.Context
import androidx.lifecycle.viewModelScope
import fr.sytabex.password.ui.changepassword.ChangePasswordViewModel
import kotlinx.coroutines.launch

internal class SubmitPasswordChange(
    private val model: ChangePasswordViewModel,
    private val context: Context,
    private val onSuccess: () -> Unit,
    private val error: MutableState<Throwable?>,
) : () -> Unit {
    override operator fun invoke() {
        // Running in the view model's scope keeps the request alive across recomposition.
        model.viewModelScope.launch {
            ChangePasswordRequest(
                model = model,
                onSuccess = ShowPasswordChangedToast(context, onSuccess),
                onError = SetErrorLambda(error),
            ).execute()
        }
    }
}
