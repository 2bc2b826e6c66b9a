/*
 * Invoking runs the stored action when skip is false, otherwise nothing.
 */
package app.signup.screen

class ConditionalActionB(
    private val action: () -> Unit,
    private val skip: Boolean,
) : () -> Unit {
    override fun invoke() {
        if (skip.not()) {
            action()
        }
    }
}
