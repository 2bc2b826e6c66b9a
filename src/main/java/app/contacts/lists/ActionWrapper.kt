/*
 * Function object that calls the wrapped callback each time it is invoked.
 */
package app.contacts.lists

class ActionWrapper(
    private val action: () -> Unit
) : () -> Unit {
    override fun invoke() {
        action()
    }
}
