/*
 * Runs the wrapped action only when the loading flag captured at construction is false.
 */
package login

private class InvokeIfNotLoadingAction(
    private val action: () -> Unit,
    private val isLoading: Boolean,
) : () -> Unit {
    override fun invoke() {
        if (!isLoading) {
            action()
        }
    }
}
