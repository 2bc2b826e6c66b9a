/*
 * Suspendable use case contract whose Params carries an alertId, a nullable Long.
 */
package usecases

import app.usecase.SuspendParamCall

interface OnGoingAlertPageOpener : SuspendParamCall<Unit, OnGoingAlertPageOpener.Params> {
    data class Params(val alertId: Long?)
}
