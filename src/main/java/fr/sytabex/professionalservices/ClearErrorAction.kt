/*
 * A reusable callback that resets the error state to null.
 */
package fr.sytabex.professionalservices

import androidx.compose.runtime.MutableState

class ClearErrorAction(private val errorState: MutableState<String?>) : () -> Unit {
    override fun invoke() {
        errorState.value = null
    }
}
