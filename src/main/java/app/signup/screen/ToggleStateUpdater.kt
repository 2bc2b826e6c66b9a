/*
 * Turns a switch toggle into a copy of the captured form with termsOfServiceAccepted updated, and
 * passes it to onChanged.
 */
package app.signup.screen

class ToggleStateUpdater(
    private val onChanged: (SignUpDataForm) -> Unit,
    private val state: SignUpDataForm,
) : (Boolean) -> Unit {
    override fun invoke(newChecked: Boolean) {
        onChanged(state.copy(termsOfServiceAccepted = newChecked))
    }
}
