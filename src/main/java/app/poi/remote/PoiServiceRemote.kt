/*
 * Implements the POI lookups on top of an authenticated Retrofit service. Each public method
 * passes one private request helper to safeApiCall, together with its own message. Each helper
 * makes a single API call. It returns success only for a successful response with a non-null body.
 * Anything else becomes a failure holding an IOException that carries the HTTP code and message.
 * No state is kept between calls apart from the injected api.
 */
package app.poi.remote

import app.network.authenticated.AuthenticatedRetrofitService

import fr.sytabex.appelles.core.model.resources.Poi
import fr.sytabex.appelles.core.model.resources.PoiType

import network.util.safeApiCall

import java.io.IOException

class PoiServiceRemote(private val api: AuthenticatedRetrofitService) : PoiService {
    /**
     * Private helper method
     * Call the api to get the poi
     */
    private suspend fun requestPoi(poiId: String): Result<Poi> {
        val response = api.getPoi(poiId)

        // A successful response with a null body still falls through to the failure below, so
        // callers never receive a success that wraps null.
        if (response.isSuccessful) {
            val body = response.body()
            if (body != null)
                return Result.success(body)
        }

        return Result.failure(IOException("Error getting POI $poiId ${response.code()} ${response.message()}"))
    }

    /**
     * Private helper method
     * Call the api to get the poi types
     */
    private suspend fun requestPoiTypes(): Result<List<PoiType>> {
        val response = api.getPoiTypes()

        if (response.isSuccessful) {
            val body = response.body()
            if (body != null)
                return Result.success(body)
        }

        return Result.failure(IOException("Error getting POI types ${response.code()} ${response.message()}"))
    }

    /**
     * Private helper method
     * Call the api to get the pois matching the query and location
     */
    private suspend fun requestPois(
            query: String,
            latitude: Double?,
            longitude: Double?,
            radius: Int?,
            types: List<PoiType>? = null,
            limit: Int? = null,
    ): Result<List<Poi>> {
        // Type filters are sent as ids only, and a null types list stays null instead of becoming
        // an empty list; poiIncludes is always "all".
        val response = api.searchPois(query = query,
                limit = limit,
                lat = latitude,
                lon = longitude,
                distance = radius,
                poiTypeIds = types?.map { it.id },
                poiIncludes = "all")

        if (response.isSuccessful) {
            val body = response.body()
            if (body != null)
                return Result.success(body)
        }

        return Result.failure(IOException("Error getting POIs ${response.code()} ${response.message()}"))
    }

    /**
     * Get a POI by id
     */
    override suspend fun getPoi(poiId: String): Result<Poi> {
        // The message given to safeApiCall is separate from the IOException text built in
        // requestPoi.
        return safeApiCall({ requestPoi(poiId) }, "Unable to get the Poi $poiId")
    }

    /**
     * Search POIs around [latitude] and [longitude] within [radius].
     */
    override suspend fun searchPois(
            query: String,
            latitude: Double,
            longitude: Double,
            radius: Int,
            types: List<PoiType>?,
            limit: Int?,
    ): Result<List<Poi>> {
        // requestPois accepts null coordinates and radius, but this public path always passes
        // non-null values.
        return safeApiCall(
                { requestPois(query, latitude, longitude, radius, types, limit) }, "Unable to get POIs"
        )
    }

    override suspend fun getPoiTypes(): Result<List<PoiType>> {
        return safeApiCall({ requestPoiTypes() }, "Unable to get Poi Types")
    }
}
