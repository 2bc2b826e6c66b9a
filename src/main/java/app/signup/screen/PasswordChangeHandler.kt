/*
 * Passes on a copy of the captured form with only the password replaced.
 */
package app.signup.screen

class PasswordChangeHandler(private val onChange: (SignUpDataForm) -> Unit, private val form: SignUpDataForm) : (String) -> Unit {
    override fun invoke(password: String) = onChange.invoke(form.copy(password = password))
}
