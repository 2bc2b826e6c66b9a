package fr.sytabex.onboarding

internal class OpenExternalContentAction(
    private val activity: OnBoardingActivity,
) : () -> Unit {
    override operator fun invoke() {
        // Hands the terms of service link to the external content service.
        activity.externalContentService.onText(activity.getString(R.string.link_terms))
    }
}
