/*
 * A callable that writes each error it receives into the wrapped mutable state.
 */
package app.sector.ui

import androidx.compose.runtime.MutableState

class ErrorStateSetter(@JvmField val errorState: MutableState<Throwable?>) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        errorState.value = error
    }

}
