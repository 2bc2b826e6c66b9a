package home.callbacks

import app.alert3.AlertStarter
import app.alert3.AlertTriggerMode
import fr.sytabex.home.ui.HomeActivity

class StartAlertAction constructor(
    private val activity: HomeActivity
) {
    suspend operator fun invoke() {
        // Trigger mode is always HOME_BUTTON, whatever calls this action.
        activity.startAlertUseCase.execute(
            AlertStarter.StartAlertParams(AlertTriggerMode.HOME_BUTTON)
        )
    }
}
