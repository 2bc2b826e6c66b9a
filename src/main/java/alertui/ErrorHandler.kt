/*
 * Failure callback for the alert download: hides the sync dialog, logs the throwable, then shows a
 * message through the location tracker that depends on the error kind.
 */
package alertui

import app.logging.Logging
import app.sync.ui.BaseActivity.Companion.showSynchronisationDialog
import fr.sytabex.app_elles.R
import fr.sytabex.app_elles.ui.alert.receiver.AlertReceiverActivity
import fr.sytabex.appelles.core.common.domain.errors.AppEllesDomainErrors

class ErrorHandler(private val receiver: AlertReceiverActivity) : (Throwable) -> Unit {

    override fun invoke(t: Throwable) {
        receiver.showSynchronisationDialog(false)

        Logging.e(t)

        // Both web service errors share the unreachable message, invalid credentials get the token
        // message, and every other throwable gets the generic download error; each alert is given
        // an empty completion callback.
        when (t) {
            is AppEllesDomainErrors.WebServiceError, is AppEllesDomainErrors.WebServiceUnreachable -> {
                receiver.locationTracker.showAlert(receiver, receiver.getString(R.string.unable_to_reach_apielles)) {}
            }
            is AppEllesDomainErrors.InvalidCredentials -> {
                receiver.locationTracker.showAlert(receiver, receiver.getString(R.string.invalid_token)) {}
            }
            else -> {
                receiver.locationTracker.showAlert(receiver, receiver.getString(R.string.downloading_alert_error)) {}
            }
        }
    }
}
