/*
 * Forwards each form edit from the UI to the view model, running FormDataUpdate in the view
 * model's coroutine scope rather than the caller's.
 */
package app.changepassword.support

import androidx.lifecycle.viewModelScope
import fr.sytabex.password.ui.changepassword.ChangePasswordViewModel
import kotlinx.coroutines.launch

internal class ChangeDataFormHandler(private val model: ChangePasswordViewModel) : (ChangePasswordDataForm) -> Unit {
    override operator fun invoke(formData: ChangePasswordDataForm) {
        model.viewModelScope.launch { FormDataUpdate(model, formData).execute() }
    }
}
