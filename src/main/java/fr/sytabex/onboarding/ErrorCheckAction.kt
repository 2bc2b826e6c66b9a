/*
 * Runs the feedback-sending step and stores its failure in the shared error state; success leaves
 * the state untouched, so an earlier error remains.
 */
package fr.sytabex.onboarding

import androidx.compose.runtime.MutableState

class ErrorCheckAction(
    private val activity: OnBoardingActivity,
    private val errorState: MutableState<Throwable?>
) : () -> Unit {
    override fun invoke() {
        val result: Result<Unit> = OnBoardingActivity.fetchEmailStatus(activity)
        val throwable = result.exceptionOrNull()
        if (throwable != null) {
            errorState.value = throwable
        }
    }
}
