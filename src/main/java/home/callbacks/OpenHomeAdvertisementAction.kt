package home.callbacks

import app.advertisements.AdvertisementsRepository
import fr.sytabex.appelles.core.model.resources.Advertisement
import fr.sytabex.home.ui.HomeActivity

class OpenHomeAdvertisementAction constructor(
    private val activity: HomeActivity,
    private val advertisement: Advertisement,
) {
    suspend operator fun invoke() {
        activity.openHomeAdvertisementUseCase.execute(
            AdvertisementsRepository.Params(advertisement)
        ).onSuccess {
            activity.analyticsService.logAdvertisementOpened(advertisement.id)
        }
    }
}
