package app.sector

import fr.sytabex.appelles.core.model.resources.Country
import fr.sytabex.appelles.core.model.resources.Sector

/**
 * Each call suspends and reports its outcome as a Result wrapping the loaded data.
 */
interface SectorService {
    /**
     * Loads all countries
     */
    suspend fun getCountries(): Result<List<Country>>

    /**
     * Requests sector for the provided location
     */
    suspend fun getSectorByLocation(latitude: Double, longitude: Double): Result<Sector>

    suspend fun getSector(id: Int): Result<Sector>
}
