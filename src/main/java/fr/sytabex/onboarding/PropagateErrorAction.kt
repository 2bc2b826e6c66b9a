/*
 * Checks email availability through the activity and stores any failure in the shared error state
 * for OnBoardingContent to display. A success leaves the state unchanged.
 */
package fr.sytabex.onboarding

import androidx.compose.runtime.MutableState

internal class PropagateErrorAction(
    private val activity: OnBoardingActivity,
    private val errorState: MutableState<Throwable?>,
) : () -> Unit {
    override operator fun invoke() {
        // exceptionOrNull is null when the check succeeds, so the assignment runs only for a
        // failed result.
        OnBoardingActivity.fetchEmailStatus(activity).exceptionOrNull()?.let {
            errorState.value = it
        }
    }
}
