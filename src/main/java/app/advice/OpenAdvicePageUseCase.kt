package app.advice

import advicedata.RequestFactory
import app.navigation.ScreensNavigator
import app.serialization.AppendHelper.invalidParamsFailure
import app.usecase.SuspendParamCall
import kotlinx.coroutines.flow.first

/** Opens the details page of an advice of the selected sector (a local deep link to an advice). */
interface OpenAdvicePageUseCase : SuspendParamCall<Unit, OpenAdvicePageUseCase.Params> {
    data class Params(val adviceId: Int)
}

/** An advice that the selected sector does not hold fails with invalid parameters, and no page opens. */
class OpenAdvicePageUseCaseImpl(
    private val advices: RequestFactory,
    private val screensNavigator: ScreensNavigator,
) : OpenAdvicePageUseCase {
    override suspend fun invoke(params: OpenAdvicePageUseCase.Params?): Result<Unit> {
        val adviceId = params?.adviceId ?: return invalidParamsFailure()
        if (advices.advicesWithBookmarksFlow.first().none { it.advice.id == adviceId }) return invalidParamsFailure()
        screensNavigator.openAdviceDetails(adviceId)
        return Result.success(Unit)
    }
}
