package app.signup.screen

/**
 * A form-change handler that does nothing. Intended for use as a default behaviour.
 */
internal object NoOpEmailConsumer : (SignUpDataForm) -> Unit {
    /**
     * Ignores the form it receives, so the default onFormChanged drops every edit.
     */
    override infix fun invoke(unused: SignUpDataForm) = Unit
}
