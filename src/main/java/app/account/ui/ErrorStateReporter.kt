/*
 * Function object that stores every reported error in the shared mutable state, replacing the last
 * one.
 */
package app.account.ui

import androidx.compose.runtime.MutableState

private class ErrorStateReporter(
  private val errorState: MutableState<Throwable>,
) : (Throwable) -> Unit {
  override fun invoke(error: Throwable) {
    errorState.value = error
  }
}
