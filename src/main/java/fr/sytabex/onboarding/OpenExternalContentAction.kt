package fr.sytabex.onboarding

internal class OpenExternalContentAction(
    private val activity: OnBoardingActivity,
) : () -> Unit {
    override operator fun invoke() {
        // Hands the text of the sign-up email label resource to the external content service.
        activity.externalContentService.onText(activity.getString(R.string.signup_sign_up_email_label))
    }
}
