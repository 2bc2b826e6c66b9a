/*
 * Holds the three password fields of the form; each defaults to empty.
 */
package app.changepassword.support

data class ChangePasswordDataForm(
    val currentPassword: String = "",
    val password: String = "",
    val passwordConfirmation: String = "",
)
