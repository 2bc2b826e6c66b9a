package fr.sytabex.app_elles.ui.welcome

/**
 * Represents the current state of the remote configuration,
 * indicating whether an update is available and what type it is.
 */
sealed class WelcomeUpdateState {

    /**
     * A mandatory update is required.
     *
     * @param storeUrl The URL to the application store.
     */
    data class MandatoryUpdate(val storeUrl: String) : WelcomeUpdateState()

    /**
     * An optional update is available.
     *
     * @param storeUrl The URL to the application store.
     */
    data class OptionalUpdate(val storeUrl: String) : WelcomeUpdateState()

    /**
     * The application is up to date.
     */
    object UpToDate : WelcomeUpdateState()
}
