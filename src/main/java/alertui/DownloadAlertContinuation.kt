/*
 * Asks the view model's locationClient for the alert's data, then reports the outcome through one
 * of the two callbacks.
 */
package alertui

import app.alerts.RequestAlertDataByEmailUseCase
import fr.sytabex.app_elles.ui.alert.receiver.AlertReceiverViewModel

internal suspend fun downloadAlert(
    viewModel: AlertReceiverViewModel,
    alertId: Long,
    onFailure: (Throwable) -> Unit,
    onSuccess: () -> Unit,
) {
    val result =
        viewModel.locationClient(
            RequestAlertDataByEmailUseCase.Params(alertId = alertId),
        )
    // A result holding an exception goes to onFailure; otherwise onSuccess runs.
    result.exceptionOrNull()?.let {
        onFailure(it)
    } ?: run {
        onSuccess()
    }
}
