package app.contacts.lists

/**
 * Forwards each invocation to the wrapped callback.
 */
internal class CallbackWrapper(private val callback: () -> Unit) : () -> Unit {
    /**
     * Each call runs the wrapped callback once and keeps no state between calls.
     */
    override operator fun invoke() = callback()
}
