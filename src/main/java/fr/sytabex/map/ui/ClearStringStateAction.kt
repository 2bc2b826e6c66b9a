package fr.sytabex.map.ui

import androidx.compose.runtime.MutableState

/**
 * Setting null hides the email address dialog shown by GallaVioContent.
 */
class ClearStringStateAction(
    private val stringState: MutableState<String?>
) : Function0<Unit> {
    override fun invoke() {
        stringState.value = null
    }
}
