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

    /** Offers the action: [onActivate] if the user takes it, [onDeny] if they decline. */
    fun bind(
        onActivate: () -> Unit,
        onDeny: () -> Unit
    )
}
