/*
 * Opens an advertisement through the activity's advertisementService and records the opening in
 * analytics.
 */
package home.callbacks

import app.home.AdvertisementsRepository
import fr.sytabex.appelles.core.model.resources.Advertisement
import fr.sytabex.home.ui.HomeActivity

class OpenHomeAdvertisementAction constructor(
    private val activity: HomeActivity,
    private val advertisement: Advertisement,
) {
    suspend operator fun invoke() {
        activity.advertisementService.execute(
            AdvertisementsRepository.Params(advertisement)
        ).onSuccess {
            // Tracked only when execute reports success; a failed open logs nothing.
            activity.analyticsService.trackAdvertisementLinkOpened(advertisement.id)
        }
    }
}
