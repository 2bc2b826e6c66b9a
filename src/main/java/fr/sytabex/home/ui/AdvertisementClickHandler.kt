/*
 * Runs OpenHomeAdvertisementAction for the tapped Advertisement inside the home activity's
 * lifecycle scope.
 */
package fr.sytabex.home.ui

import androidx.lifecycle.lifecycleScope
import fr.sytabex.appelles.core.model.resources.Advertisement
import home.callbacks.OpenHomeAdvertisementAction
import kotlinx.coroutines.launch

class AdvertisementClickHandler(
  private val receiver: HomeActivity
) : (Advertisement) -> Unit {

  override fun invoke(advertisement: Advertisement) {
    val lifecycleScope = receiver.lifecycleScope
    // The coroutine is cancelled with the activity if the action has not finished.
    lifecycleScope.launch { OpenHomeAdvertisementAction(receiver, advertisement)() }
  }
}
