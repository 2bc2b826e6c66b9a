/*
 * Callback that closes the onboarding activity when invoked.
 */
package fr.sytabex.onboarding

class FinishActivityAction(
    private val activity: OnBoardingActivity
) : () -> Unit {
    override fun invoke() {
        activity.finish()
    }
}
