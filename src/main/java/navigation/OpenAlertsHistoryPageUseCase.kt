package navigation

import app.navigation.ScreensNavigator
import app.usecase2.RequestUseCase
import usecases.RefreshUseCase

class OpenAlertsHistoryPageUseCase(
    private val openSecuredPageUseCase: RequestUseCase,
    private val screensNavigator: ScreensNavigator,
) : RefreshUseCase {
    /**
     * History opens only through the secured-page request, with openAlertHistory as the callback.
     * Its result is returned unchanged.
     */
    override suspend fun invoke(params: Unit?): Result<Unit> = openSecuredPageUseCase(
        RequestUseCase.Params(
            R.string.alerts_history_authentication_page_required_title,
            ::openAlertHistory,
        ),
    )

    fun openAlertHistory(): Result<Unit> {
        screensNavigator.openSentAlerts()
        return Result.success(Unit)
    }
}
