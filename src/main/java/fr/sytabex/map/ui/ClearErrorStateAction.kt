package fr.sytabex.map.ui

import androidx.compose.runtime.MutableState

/**
 * Setting null hides the email client dialog shown by GallaVioContent.
 */
class ClearErrorStateAction(
    private val errorState: MutableState<Throwable?>
) : Function0<Unit> {
    override fun invoke() {
        errorState.value = null
    }
}
