/*
 * Resets the shared onboarding error to null, which makes OnBoardingContent stop showing its error
 * dialog.
 */
package fr.sytabex.onboarding

import androidx.compose.runtime.MutableState

internal class ClearErrorAction(private val errorState: MutableState<Throwable?>) : () -> Unit {
    override operator fun invoke() {
        errorState.value = null
    }
}
