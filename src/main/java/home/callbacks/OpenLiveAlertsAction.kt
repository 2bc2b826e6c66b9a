package home.callbacks

import fr.sytabex.home.ui.HomeActivity
import usecases.OnGoingAlertPageOpener

class OpenLiveAlertsAction constructor(
    private val activity: HomeActivity
) {
    suspend operator fun invoke() {
        // Passes null inside OnGoingAlertPageOpener.Params to open the ongoing alert page.
        activity.openOnGoingAlertPageUseCase.execute(OnGoingAlertPageOpener.Params(null))
    }
}
