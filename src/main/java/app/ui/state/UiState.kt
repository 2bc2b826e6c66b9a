package app.ui.state

/**
 * State of a screen's pending work: loading, done with data, or failed.
 */
sealed class UiState<out T> {
    object Loading : UiState<Nothing>()

    data class Success<out T>(val data: T) : UiState<T>()

    data class Error(val throwable: Throwable) : UiState<Nothing>() {
        val error: Throwable get() = throwable
    }
}
