package navigation

import app.alert.AuthContract
import app.alert.PlaybackController
import app.di.ToastsService
import app.logging.Logging as ErrorLogger
import app.navigation.ScreensNavigator
import app.usecase2.RequestUseCase
import fr.sytabex.appelles.core.common.domain.errors.AppEllesDomainErrors
import usecases.UseCase

class AlertReminderPageUseCase(
    private val initializeAlertServiceUseCase: AuthContract,
    private val alertService: PlaybackController,
    private val openSecuredPageUseCase: RequestUseCase,
    private val screensNavigator: ScreensNavigator,
    private val toaster: ToastsService,
) : UseCase<AlertReminderPageUseCase.AlertParams?, Unit> {
    data class AlertParams(
        val alertId: Long,
    )

    override suspend fun invoke(params: AlertParams?): Result<Unit> {
        val alertId = params?.alertId
        /**
         * A missing params or id closes the alert page before failing, so the page is not left
         * open with nothing to show.
         */
        if (alertId == null) {
            screensNavigator.closeAlertPage()
            val error = AppEllesDomainErrors.InvalidParameters()
            ErrorLogger.e(error)
            return Result.failure(error)
        }
        return initializeAlertServiceUseCase()
            .onFailure { error ->
                ErrorLogger.e(error)
                screensNavigator.closeAlertPage()
            }
            .map {
                // Reads the track snapshot once, after initialization succeeds. A null match means
                // the alert is not among the current tracks.
                val tracks = alertService.playbackStateFlow.value
                tracks.find { it.alertId == alertId }
            }
            .mapCatching { alertTrack ->
                val openResult = if (alertTrack != null) {
                    openSecuredPageUseCase(
                        RequestUseCase.Params(
                            R.string.alert_page_title,
                        ) {
                            screensNavigator.openAlertPage(alertId)
                            Result.success(Unit)
                        },
                    )
                } else {
                    // If the alert is gone, the history page opens instead and a toast explains
                    // why.
                    openSecuredPageUseCase(
                        RequestUseCase.Params(
                            R.string.alerts_history_authentication_page_required_title,
                        ) {
                            screensNavigator.openAlertsHistoryPage()
                            toaster.show(R.string.alerts_not_found_message, ToastsService.ToastDuration.LONG)
                            Result.success(Unit)
                        },
                    )
                }
                // A failed secured request notifies the navigator. getOrThrow then makes that
                // failure this use case's result through mapCatching.
                openResult
                    .onFailure { screensNavigator.onAlertPageOpeningFailed() }
                    .getOrThrow()
            }
    }
}
