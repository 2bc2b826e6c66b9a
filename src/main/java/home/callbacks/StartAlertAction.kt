/*
 * Starts an alert through the activity's emergencyRepository, marking it as triggered from the
 * home button.
 */
package home.callbacks

import alert.AlertStarter
import app.alert3.AlertTriggerMode
import fr.sytabex.home.ui.HomeActivity

class StartAlertAction constructor(
    private val activity: HomeActivity
) {
    suspend operator fun invoke() {
        activity.emergencyRepository.execute(
            AlertStarter.StartAlertParams(AlertTriggerMode.HOME_BUTTON)
        )
    }
}
