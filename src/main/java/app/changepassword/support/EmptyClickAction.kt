/*
 * No-op callback, the default for the password-forgotten click.
 */
package app.changepassword.support

object EmptyClickAction: () -> Unit {
    override fun invoke() {

    }
}
