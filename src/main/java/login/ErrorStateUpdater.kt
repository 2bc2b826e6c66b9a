package login

import X.l0_2

/**
 * Each call replaces the previous error in the state; it never accumulates errors.
 */
private class ErrorStateUpdater(
    private val errorState: l0_2<Throwable?>,
) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        errorState.value = error
    }
}
