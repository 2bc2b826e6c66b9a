/*
 * Ignores the given form; the default change handler, so edits are discarded.
 */
package app.changepassword.support

object EmptyFormChangeHandler: (ChangePasswordDataForm) -> Unit {
    override fun invoke(it: ChangePasswordDataForm) {

    }
}
