/*
 * Opens an organisation advertisement through the activity's advertisementService, then records
 * the opening in analytics.
 */
package home.callbacks

import app.home.AdvertisementsRepository
import fr.sytabex.appelles.core.model.resources.OrganisationAdvertisement
import fr.sytabex.home.ui.HomeActivity

class OpenOrganisationAdvertisementAction constructor(
    private val activity: HomeActivity,
    private val organisationAdvertisement: OrganisationAdvertisement,
) {
    suspend operator fun invoke() {
        activity.advertisementService.execute(
            AdvertisementsRepository.Params(organisationAdvertisement)
        ).onSuccess {
            // Runs only when execute reports success, logging the organisation advertisement's id;
            // a failed open logs nothing.
            activity.analyticsService.trackOrganisationAdvertisementLinkOpened(organisationAdvertisement.id)
        }
    }
}
