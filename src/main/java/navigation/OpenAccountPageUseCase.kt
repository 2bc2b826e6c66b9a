/*
 * Opening the account screen is routed through the secured-page use case, which is given a title
 * resource and openAccount as its action; that use case's Result is returned unchanged.
 */
package navigation

import app.navigation.ScreensNavigator
import app.usecase2.OpenSecuredPageUseCase
import usecases.AccountPageOpener

class OpenAccountPageUseCase(
    private val openSecuredPageUseCase: OpenSecuredPageUseCase,
    private val screensNavigator: ScreensNavigator,
) : AccountPageOpener {
    override suspend fun invoke(params: Unit?): Result<Unit> = openSecuredPageUseCase(
        OpenSecuredPageUseCase.Params(
            R.string.account_authentication_page_required_title,
            ::openAccount,
        ),
    )

    fun openAccount(): Result<Unit> {
        screensNavigator.openAccount()
        return Result.success(Unit)
    }
}
