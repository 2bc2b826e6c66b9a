package app.signup.screen

/**
 * Only the e-mail is required. A new form starts with an empty password and the terms not
 * accepted.
 */
data class SignUpDataForm(
    val email: String,
    val password: String = "",
    val termsOfServiceAccepted: Boolean = false,
)
