/*
 * Fetches sectors from the remote service, either by coordinates or by the saved user's sector id,
 * and stores a successfully fetched sector as the selected one in preferences.
 */
package data.sectors

import app.preferences.AppPreferences
import app.sector.SectorService
import app.sector.SectorServiceRemote
import app.storage.UsersRepository
import fr.sytabex.appelles.core.common.domain.errors.AppEllesDomainErrors
import fr.sytabex.appelles.core.model.resources.Sector

class SectorsRepository(
    sectorsApi: SectorServiceRemote,
    val session: AppPreferences,
    private val userProvider: UsersRepository,
) {
    private val sectorsApi: SectorService = sectorsApi
    suspend fun getSectorByLocation(latitude: Double, longitude: Double): Result<Sector> =
        sectorsApi.getSectorByLocation(latitude, longitude)

    suspend fun synchronizeSelectedSector(): Result<Sector> {
        val user = userProvider.getSavedUser()
        // A missing saved user, sector or sector id fails with NoUserSectorId before any network
        // call.
        val id = user?.sector?.id ?: return Result.failure(AppEllesDomainErrors.NoUserSectorId())
        val newSelectedSector = sectorsApi.getSector(id)
        // Only a successful fetch overwrites the stored selection; a failure is returned unchanged
        // and leaves preferences as they were.
        newSelectedSector.onSuccess { sector -> session.setSelectedSector(sector) }
        return newSelectedSector
    }
}
