/*
 * Opening the sent-alerts history is routed through the secured-page use case, which is given the
 * history title resource and openAlertHistory as its action; that use case's Result is returned
 * unchanged.
 */
package navigation

import app.navigation.ScreensNavigator
import app.usecase2.OpenSecuredPageUseCase
import usecases.AlertsHistoryPageOpener

class OpenAlertsHistoryPageUseCase(
    private val openSecuredPageUseCase: OpenSecuredPageUseCase,
    private val screensNavigator: ScreensNavigator,
) : AlertsHistoryPageOpener {
    override suspend fun invoke(params: Unit?): Result<Unit> = openSecuredPageUseCase(
        OpenSecuredPageUseCase.Params(
            R.string.alerts_history_authentication_page_required_title,
            ::openAlertHistory,
        ),
    )

    /**
     * Always succeeds, since it only requests navigation.
     */
    fun openAlertHistory(): Result<Unit> {
        screensNavigator.openSentAlerts()
        return Result.success(Unit)
    }
}
