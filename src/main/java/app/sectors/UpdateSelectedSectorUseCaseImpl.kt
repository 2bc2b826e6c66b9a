/*
 * Re-syncs the selected sector through the sector repository and reports the new sector id to
 * analytics only on success. A failure is returned unchanged, with nothing tracked.
 */
package app.sectors

import analytics.AnalyticsEvents
import app.sector2.SectorWriter
import data.sectors.SectorsRepository
import fr.sytabex.appelles.core.model.resources.Sector

class UpdateSelectedSectorUseCaseImpl(
    private val analyticsService: AnalyticsEvents,
    private val sectorLocator: SectorsRepository,
) : SectorWriter {
    override suspend fun invoke(state: Unit?): Result<Sector> {
        return synchronizeSelectedSector()
    }
    private suspend fun synchronizeSelectedSector(): Result<Sector> = sectorLocator.synchronizeSelectedSector().onSuccess { sector ->
        analyticsService.trackSectorUpdated(sector.id)
    }
}
