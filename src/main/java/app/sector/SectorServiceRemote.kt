/*
 * Implements SectorService by calling AuthenticatedRetrofitService and turning each HTTP response
 * into a Kotlin Result. Each public method hands a private request function and a context message
 * to safeApiCall, and returns what safeApiCall returns. Each request function returns success only
 * for a successful response with a non-null body, and otherwise builds a failure that carries the
 * HTTP code and message. Only the location lookup separates a 404 into a domain error. The class
 * holds no state beyond the api reference.
 */
package app.sector

import fr.sytabex.appelles.core.common.domain.errors.AppEllesDomainErrors
import fr.sytabex.appelles.core.model.resources.Country
import fr.sytabex.appelles.core.model.resources.Sector
import app.network.authenticated.AuthenticatedRetrofitService
import network.util.safeApiCall
import java.io.IOException

class SectorServiceRemote constructor(
    private val api: AuthenticatedRetrofitService,
) : SectorService {
    override suspend fun getCountries(): Result<List<Country>> = safeApiCall(
        { requestCountries() },
        "Unable to request countries"
    )

    private suspend fun requestCountries(): Result<List<Country>> {
        val result = api.getCountries()
        // A successful response with a null body also falls through, so a 200 with an empty body
        // gives the IOException with code 200.
        if (result.isSuccessful && result.body() != null) {
            return Result.success(result.body()!!)
        }

        return Result.failure(
            IOException(
                "Error while retrieving countries ${result.code()} ${result.message()}"
            )
        )
    }

    override suspend fun getSectorByLocation(latitude: Double, longitude: Double): Result<Sector> = safeApiCall(
        { requestSectorByLocation(latitude, longitude) },
        "Unable to request sector with location: $latitude, $longitude"
    )

    private suspend fun requestSectorByLocation(latitude: Double, longitude: Double): Result<Sector> {
        val result = api.getSectorByLocation(latitude, longitude)
        // A successful response with a null body skips the 404 branch and reaches the IOException
        // below.
        if (result.isSuccessful) {
            if (result.body() != null) {
                return Result.success(result.body()!!)
            }
        } else if (result.code() == 404) {
            return Result.failure(
                AppEllesDomainErrors.InvalidLocationForSector("No sector exists for the provided location: $latitude - $longitude")
            )
        }

        return Result.failure(
            IOException(
                "Error while retrieving sector data ${result.code()} ${result.message()}"
            )
        )
    }

    override suspend fun getSector(id: Int): Result<Sector> = safeApiCall(
        { requestSector(id) },
        "Unable to request sector with id $id"
    )

    private suspend fun requestSector(id: Int): Result<Sector> {
        val result = api.getSector(id)
        // As in requestCountries, any failing code, including 404, becomes an IOException here;
        // there is no separate not-found error.
        if (result.isSuccessful && result.body() != null) {
            return Result.success(result.body()!!)
        }

        return Result.failure(
            IOException(
                "Error while retrieving sector data ${result.code()} ${result.message()}"
            )
        )
    }

}
