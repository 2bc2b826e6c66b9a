/*
 * Asks the alert service to email an alert's audio to the saved user's address, after checking the
 * user's role permissions. Missing params, no saved user and a missing permission each return a
 * failure, and only the permission failure is also logged.
 */
package app.alerts

import app.alert.PlaybackController
import app.logging.Logging as ErrorLogger
import app.serialization.AppendHelper.missingParams as missingParamsFailure
import app.storage.UsersRepository
import app.usecase.SuspendParamCall
import fr.sytabex.appelles.core.common.domain.errors.AppEllesDomainErrors
import kotlin.Result
import kotlin.experimental.and

class RequestAlertDataByEmailUseCase(
    private val alertService: PlaybackController,
    private val userSession: UsersRepository
) : SuspendParamCall<Unit, RequestAlertDataByEmailUseCase.Params> {

    override suspend fun invoke(params: Params?): Result<Unit> {

        params ?: return missingParamsFailure()

        // A null saved user falls through the elvis to NoUserDataSaved.
        return userSession.getSavedUser()?.let { user ->

            // Exporting alert data requires flag 0x2 in the user's role permissions
            if ((user.role.permissions() and 2) != 2.toByte()) {
                val notAllowed = AppEllesDomainErrors.AlertDataExportNotAllowed()
                ErrorLogger.log(notAllowed)
                Result.failure(notAllowed)
            } else {
                // The service's Result is returned as is.
                alertService.sendAlertAudioByEMail(params.alertId, user.email)
            }
        } ?: Result.failure(AppEllesDomainErrors.NoUserDataSaved())
    }

    data class Params(val alertId: Long)
}
