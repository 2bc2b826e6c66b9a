/*
 * Exposes countries as a cold flow that fetches and emits one list each time it is collected; a
 * failed fetch emits an empty list.
 */
package data.sectors

import app.sector.SectorService
import app.sector.SectorServiceRemote
import kotlinx.coroutines.flow.flow

class CountriesRepository(api: SectorServiceRemote) {
    private val countriesApi: SectorService = api

    val countries
        get() = flow {
            emit(countriesApi.getCountries().getOrNull().orEmpty())
        }
}
