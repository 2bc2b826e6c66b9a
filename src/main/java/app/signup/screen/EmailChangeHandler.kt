/*
 * Passes on a copy of the captured form with only the email replaced.
 */
package app.signup.screen

class EmailChangeHandler(private val onChange: (SignUpDataForm) -> Unit, private val form: SignUpDataForm) : (String) -> Unit {
    override fun invoke(email: String) = onChange.invoke(form.copy(email = email))
}
