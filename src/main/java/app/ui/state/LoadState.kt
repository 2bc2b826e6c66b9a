package app.ui.state

/**
 * Where a load stands: not started yet (Idle), or done with its [Success.data].
 */
sealed class LoadState {
    object Idle : LoadState()

    data class Success<T>(val data: T) : LoadState()
}
