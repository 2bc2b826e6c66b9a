/*
 * Handles a sector choice in order: save it for the user, track it in analytics, then refresh the
 * selected sector. The first failure becomes the returned failure.
 */
package app.sectors

import analytics.AnalyticsEvents
import app.sector2.SectorIdQuery
import app.sector2.SectorWriter
import app.serialization.AppendHelper
import app.storage.UsersRepository

class OnSectorSelectedUseCaseImpl(
    private val analyticsService: AnalyticsEvents,
    updateSector: UpdateSelectedSectorUseCaseImpl,
    private val sectorRepository: UsersRepository
) : SectorIdQuery {
    private val updateSector: SectorWriter = updateSector

    override suspend fun invoke(state: SectorIdQuery.Params?): Result<Unit> {
        if (state == null) return AppendHelper.missingParams()
        val sectorId = state.sectorId
        return sectorRepository.changeSavedUserSelectedSector(sectorId).map {
            analyticsService.trackSectorSelected(sectorId)
        }.mapCatching {
            updateSector.invoke().map { }.getOrThrow()
        }
    }
}
