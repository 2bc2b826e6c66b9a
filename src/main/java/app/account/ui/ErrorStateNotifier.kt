/*
 * Callable object that writes each throwable it receives into the given Compose state.
 */
package app.account.ui

import androidx.compose.runtime.MutableState

private class ErrorStateNotifier(
  private val errorState: MutableState<Throwable>,
) : (Throwable) -> Unit {
  override fun invoke(error: Throwable) {
    errorState.value = error
  }
}
