/*
 * Dispatches a local deeplink URL. A URL under the deeplink prefix whose remainder starts with the
 * advices path opens an advice page by numeric id. Every other URL, including one with a
 * non-numeric advice id, is handed to the external content callback as text and counts as success.
 * Missing params return the invalid-parameters failure.
 */
package navigation

import app.advice.OpenAdvicePageUseCase
import callbacks.ValueCallback
import app.serialization.AppendHelper.invalidParamsFailure as invalidParametersResult
import usecases.LocalDeeplinkOpener

class OpenLocalDeeplinkUseCase(
    private val externalContentService: ValueCallback,
    private val openAdvicePageUseCase: OpenAdvicePageUseCase,
    private val deepLinkPathPattern: String,
    private val pathAdvices: String,
) : LocalDeeplinkOpener {
    override suspend fun invoke(params: LocalDeeplinkOpener.Params?): Result<Unit> {
        val url = params?.url ?: return invalidParametersResult()
        return if (url.startsWith(deepLinkPathPattern)) {
            val deeplink = url.substringAfter(deepLinkPathPattern)
            if (deeplink.startsWith(pathAdvices)) {
                handleAdviceUrl(url)
            } else {
                externalContentService.onText(url)
                Result.success(Unit)
            }
        } else {
            externalContentService.onText(url)
            Result.success(Unit)
        }
    }

    suspend fun handleAdviceUrl(url: String): Result<Unit> {
        // The search runs over the whole URL rather than the part after the prefix, and the id is
        // the text after the first match of pathAdvices.
        val adviceIdString = url.substringAfter(pathAdvices)
        val adviceId = adviceIdString.toIntOrNull()
        if (adviceId == null) {
            externalContentService.onText(url)
            return Result.success(Unit)
        }
        return openAdvicePageUseCase(OpenAdvicePageUseCase.Params(adviceId))
    }
}
