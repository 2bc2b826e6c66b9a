package app.poi.remote

import fr.sytabex.appelles.core.model.resources.Poi
import fr.sytabex.appelles.core.model.resources.PoiType

/**
 * Each call reports its outcome as a Result, so callers check for failure instead of reading a
 * value directly.
 */
interface PoiService {
  /**
   * Get a POI by id
   */
  suspend fun getPoi(poiId: String): Result<Poi>

  /**
   * Search POIs matching [query] and around [latitude]/[longitude] within [radius]
   */
  suspend fun searchPois(
          query: String,
          latitude: Double,
          longitude: Double,
          radius: Int,
          types: List<PoiType>? = null,
          limit: Int? = null,
  ): Result<List<Poi>>

  /**
   * Get the list of available POI types
   */
  suspend fun getPoiTypes(): Result<List<PoiType>>
}
