package app.ui.triggermode

/**
 * Forwards each invocation to the wrapped callback.
 */
internal class ToggleCallbackWrapper(private val callback: () -> Unit) : () -> Unit {
    /**
     * Each call runs the wrapped callback once and keeps no state.
     */
    override operator fun invoke() = callback()
}
