/*
 * Callable that puts each incoming error into the Compose state, overwriting any previous value.
 */
package app.account.ui

import androidx.compose.runtime.MutableState

internal class ErrorStateUpdater(
  private val errorState: MutableState<Throwable>,
) : (Throwable) -> Unit {
  override fun invoke(error: Throwable) {
    errorState.value = error
  }
}
