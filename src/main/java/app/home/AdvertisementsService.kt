package app.home

import app.serialization.AppendHelper.invalidParamsFailure
import usecases.LocalDeeplinkOpener

/**
 * Opens an advertisement's link as a local deep link is opened: an advice of the app, or else the
 * page in the external content viewer.
 */
class AdvertisementsService(
    private val openLocalDeeplinkUseCase: LocalDeeplinkOpener,
) : AdvertisementsRepository {
    override suspend fun invoke(params: AdvertisementsRepository.Params?): Result<Unit> {
        // The advertisements carry their link in the descriptor's thumbnailUrl (their url field).
        val url = params?.advertisement?.thumbnailUrl ?: return invalidParamsFailure()
        return openLocalDeeplinkUseCase(LocalDeeplinkOpener.Params(url))
    }
}
