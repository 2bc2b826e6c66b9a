/*
 * Initializes the alert service, then looks for the given alert among the current alerts. When the
 * alert is found, its id is passed to the notification listener's onConfirm.
 */
package app.alerts

import app.alert.AuthContract
import app.alert.PlaybackController
import app.notification.MessageEventListener
import app.serialization.AppendHelper.missingParams as missingParamsFailure
import app.usecase.SuspendParamCall
import kotlin.Result

class CreateAlertDeletionReminderUseCase(
    private val initializeAlertServiceUseCase: AuthContract,
    private val alertService: PlaybackController,
    private val notificationService: MessageEventListener
) : SuspendParamCall<Unit, CreateAlertDeletionReminderUseCase.Params> {

    override suspend fun invoke(params: Params?): Result<Unit> {

        // Null params return the missing-params failure before the service is touched.
        params ?: return missingParamsFailure()

        val alertId = params.alertId

        // A failed initialization comes back unchanged, and the lookup runs only on success. The
        // result is Unit whether or not the alert exists.
        return initializeAlertServiceUseCase()
            .map {

                // This reads the flow's current snapshot once, so alerts added later are not seen.
                val alert = alertService.getCurrentAlertsFlow()
                    .value
                    .firstOrNull {
                        it.alertId == alertId
                    }

                if (alert != null) {
                    notificationService.onConfirm(alertId)
                }
            }
    }

    data class Params(val alertId: Long)
}
