/*
 * Runs OpenLiveAlertsAction for the home activity in its lifecycle scope, so the action is
 * cancelled with the activity.
 */
package fr.sytabex.home.ui

import androidx.lifecycle.lifecycleScope
import home.callbacks.OpenLiveAlertsAction
import kotlinx.coroutines.launch

class OpenLiveAlertsHandler(
  private val receiver: HomeActivity
) : () -> Unit {

  override fun invoke() {
    val lifecycleScope = receiver.lifecycleScope
    lifecycleScope.launch { OpenLiveAlertsAction(receiver)() }
  }
}
