package alert

import app.alert3.AlertTriggerMode
import app.usecase.SuspendParamCall

/**
 * Raises the user's alert, naming what triggered it.
 */
interface AlertStarter : SuspendParamCall<Unit, AlertStarter.StartAlertParams> {
    data class StartAlertParams(val alert: AlertTriggerMode)
}
