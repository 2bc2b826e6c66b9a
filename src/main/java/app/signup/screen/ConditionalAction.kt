/*
 * Runs the wrapped action on invoke unless the skip flag is set.
 */
package app.signup.screen

internal class ConditionalAction(
    private val action: () -> Unit,
    private val skip: Boolean,
) : () -> Unit {
    override fun invoke() {
        if (skip.not()) {
            action()
        }
    }
}
