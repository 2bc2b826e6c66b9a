/*
 * Validates the change-password form as the user types, without checking every keystroke.
 */
package app.changepassword.support

import fr.sytabex.password.ui.changepassword.ChangePasswordViewModel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged

class DebouncedFormCollector(
    private val model: ChangePasswordViewModel
) {
    // Re-checks the form only once the input has settled for 300 ms.
    suspend fun collect() {
        // distinctUntilChanged skips a settled form equal to the last one checked; typing "ab"
        // then "abc" within 300 ms checks only "abc".
        model.uiState
            .debounce(300)
            .distinctUntilChanged()
            .collect(ValidationCollector())
    }

    /**
     * Inner so it can reach the enclosing model.
     */
    inner class ValidationCollector : FlowCollector<ChangePasswordDataForm> {
        override suspend fun emit(value: ChangePasswordDataForm) {
            model.checkChangePasswordData(value)
        }
    }
}
