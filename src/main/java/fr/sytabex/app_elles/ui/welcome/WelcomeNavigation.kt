package fr.sytabex.app_elles.ui.welcome

/**
 * Outcome of the terms approval instruction.
 */
sealed class WelcomeNavigation {

    /**
     * The activity answers ShowNextStep by adding the terms approval dialog.
     */
    object ShowNextStep: WelcomeNavigation()

    object TermsAccepted: WelcomeNavigation()

    object TermsNotNeeded: WelcomeNavigation()

}
