package home.callbacks

import app.advertisements.AdvertisementsRepository
import fr.sytabex.appelles.core.model.resources.OrganisationAdvertisement
import fr.sytabex.home.ui.HomeActivity

class OpenOrganisationAdvertisementAction constructor(
    private val activity: HomeActivity,
    private val organisationAdvertisement: OrganisationAdvertisement,
) {
    suspend operator fun invoke() {
        // Uses the same use case as home advertisements; only the logged analytics event differs.
        activity.openHomeAdvertisementUseCase.execute(
            AdvertisementsRepository.Params(organisationAdvertisement)
        ).onSuccess {
            activity.analyticsService.logOrganisationAdvertisementOpened(organisationAdvertisement.id)
        }
    }
}
