package home.callbacks

import fr.sytabex.home.ui.HomeActivity
import usecases.DismissAlertUseCase

class OpenLiveAlertsAction constructor(
    private val activity: HomeActivity
) {
    suspend operator fun invoke() {
        // Passes null inside DismissAlertUseCase.Params to open the ongoing alert page.
        activity.sectorRepository.execute(DismissAlertUseCase.Params(null))
    }
}
