package app.signup.screen

/**
 * A behaviour that does nothing.
 */
internal object NoOpAction : () -> Unit {
    /**
     * Default for onFormValidationClicked; without another handler, the submit button does
     * nothing.
     */
    override fun invoke() = Unit
}
