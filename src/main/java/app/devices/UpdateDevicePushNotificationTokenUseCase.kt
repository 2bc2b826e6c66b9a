/*
 * Declares the push-token update as a suspending call that takes and returns Unit.
 */
package app.devices

import app.usecase.SuspendParamCall

interface UpdateDevicePushNotificationTokenUseCase : SuspendParamCall<Unit, Unit>
