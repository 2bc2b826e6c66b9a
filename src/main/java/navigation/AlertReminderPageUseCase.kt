/*
 * Opens the page for one alert reminder through the secured-page flow. With a valid id, it runs
 * the auth contract call and reads a snapshot of the current alerts from the flow's value. A
 * matching alert opens its receiver screen. With no match, it opens the sent-alerts history and
 * shows a toast. Failures from the auth step are logged and passed on unchanged, and a failed
 * secured open becomes this use case's result.
 */
package navigation

import app.alert.AuthContract
import app.alert.PlaybackController
import app.di.ToastsService
import app.logging.Logging as ErrorLogger
import app.navigation.ScreensNavigator
import app.usecase2.OpenSecuredPageUseCase
import fr.sytabex.appelles.core.common.domain.errors.AppEllesDomainErrors
import app.usecase.SuspendParamCall

class AlertReminderPageUseCase(
    private val initializeAlertServiceUseCase: AuthContract,
    private val alertService: PlaybackController,
    private val openSecuredPageUseCase: OpenSecuredPageUseCase,
    private val screensNavigator: ScreensNavigator,
    private val toaster: ToastsService,
) : SuspendParamCall<Unit, AlertReminderPageUseCase.AlertParams> {
    data class AlertParams(
        val alertId: Long,
    )

    override suspend fun invoke(params: AlertParams?): Result<Unit> {
        val alertId = params?.alertId
        // A missing params or id fails; the dispatching screen finishes after it.
        if (alertId == null) {
            val error = AppEllesDomainErrors.InvalidParameters()
            ErrorLogger.e(error)
            return Result.failure(error)
        }
        /**
         * The alert list is read only after this call succeeds; its failure skips both map and
         * mapCatching.
         */
        return initializeAlertServiceUseCase()
            .onFailure { error ->
                ErrorLogger.e(error)
            }
            .map {
                // Only the alerts present at this moment are checked, so an alert added later
                // counts as missing here.
                val tracks = alertService.getCurrentAlertsFlow().value
                // find returns the first track with this id, or null, and the null case takes the
                // history branch below.
                tracks.find { it.alertId == alertId }
            }
            .mapCatching { alertTrack ->
                val openResult = if (alertTrack != null) {
                    openSecuredPageUseCase(
                        OpenSecuredPageUseCase.Params(
                            R.string.alert_page_title,
                        ) {
                            screensNavigator.openAlertReceiver(alertId)
                            Result.success(Unit)
                        },
                    )
                } else {
                    openSecuredPageUseCase(
                        OpenSecuredPageUseCase.Params(
                            R.string.alerts_history_authentication_page_required_title,
                        ) {
                            screensNavigator.openSentAlerts()
                            // The toast is shown only after the history screen has been requested.
                            toaster.showToast(R.string.alerts_not_found_message, ToastsService.ToastDuration.LONG)
                            Result.success(Unit)
                        },
                    )
                }
                // getOrThrow makes a failed secured request this use case's result through
                // mapCatching.
                openResult.getOrThrow()
            }
    }
}
