/*
 * Writes a new form snapshot into the view model's uiState, which is validated and submitted from
 * there.
 */
package app.changepassword.support

import fr.sytabex.password.ui.changepassword.ChangePasswordViewModel

class FormDataUpdate(
    private val model: ChangePasswordViewModel,
    val formData: ChangePasswordDataForm
) {
    suspend fun execute() {
        model.uiState.value = formData
    }
}
