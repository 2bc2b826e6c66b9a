package app.changepassword.support

/** The dialogs the change-password screen can open over its form. */
enum class ChangePasswordScreen {
    RESET_PASSWORD,
}
