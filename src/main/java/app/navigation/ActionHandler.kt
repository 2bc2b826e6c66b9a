package app.navigation

/**
 * Outcomes arrive only through the callbacks passed to fetchWithCallbacks, not as a return value.
 */
interface ActionHandler {
    /** Triggers the action, reporting its outcome through [onSuccess] or [onError]. */
    fun fetchWithCallbacks(
        id: Int,
        onSuccess: () -> Unit,
        onError: () -> Unit
    )

    fun reset()

    fun bind(
        scope: ActionScope,
        result: ActionResult
    )
}
