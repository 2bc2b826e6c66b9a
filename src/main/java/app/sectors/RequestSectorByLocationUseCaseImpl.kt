/*
 * Looks up the sector that covers the device's last known location.
 */
package app.sectors

import app.sector2.SectorReader
import data.sectors.SectorsRepository
import fr.sytabex.appelles.core.model.resources.Sector
import location2.AndroidLocationService

class RequestSectorByLocationUseCaseImpl(
    private val locationProvider: AndroidLocationService,
    private val sectorLocator: SectorsRepository
) : SectorReader {
    override suspend fun invoke(state: Unit?): Result<Sector> {
        return requestSector()
    }

    /**
     * The sector lookup runs only after a location is obtained. A failure in either step comes
     * back as a failed Result, because getOrThrow rethrows inside mapCatching.
     */
    private suspend fun requestSector(): Result<Sector> = locationProvider.getLastLocation().mapCatching { location ->
        sectorLocator.getSectorByLocation(location.latitude, location.longitude).getOrThrow()
    }
}
