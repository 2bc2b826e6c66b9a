/*
 * Runs OpenOrganisationAdvertisementAction for the tapped OrganisationAdvertisement in the home
 * activity's lifecycle scope, so the suspend action leaves the click and is cancelled with the
 * activity.
 */
package fr.sytabex.home.ui

import androidx.lifecycle.lifecycleScope
import fr.sytabex.appelles.core.model.resources.OrganisationAdvertisement
import home.callbacks.OpenOrganisationAdvertisementAction
import kotlinx.coroutines.launch

class OrganisationAdvertisementClickHandler(
  private val receiver: HomeActivity
) : (OrganisationAdvertisement) -> Unit {

  override fun invoke(advertisement: OrganisationAdvertisement) {
    receiver.lifecycleScope.launch { OpenOrganisationAdvertisementAction(receiver, advertisement)() }
  }
}
