/*
 * Launches StartAlertAction for the home activity in its lifecycle scope; destroying the activity
 * cancels an unfinished action.
 */
package fr.sytabex.home.ui

import androidx.lifecycle.lifecycleScope
import home.callbacks.StartAlertAction
import kotlinx.coroutines.launch

class StartAlertHandler(
  private val receiver: HomeActivity
) : () -> Unit {

  override fun invoke() {
    val lifecycleScope = receiver.lifecycleScope
    lifecycleScope.launch { StartAlertAction(receiver)() }
  }
}
