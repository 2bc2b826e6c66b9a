package fr.sytabex.map.ui

import android.location.Location
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.analytics.AnalyticsService
import app.bookmarks.BookmarkService
import app.map.BookmarksObserver
import app.map.LocationObserver
import app.map.PoiTypesLoader
import app.map.PoisFlowProducer
import app.map.SearchFormObserver
import data.bookmarks.DefaultBookmarkService
import data.pois.BookmarkRepository
import domain.pois.PoiSearchResult
import fr.sytabex.appelles.core.model.resources.Poi
import fr.sytabex.appelles.core.model.resources.PoiType
import fr.sytabex.map.data.PoiSearchFormData
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

internal class GallaVioViewModel(
    val analyticsService: AnalyticsService,
    bookmarkService: DefaultBookmarkService,
    val bookmarkRepository: BookmarkRepository,
) : ViewModel() {

    var lastLocation: Location? = null

    val bookmarkService: BookmarkService = bookmarkService

    /**
     * The flow is cold, so every collector runs its own PoisFlowProducer.
     */
    val pois = flow(PoisFlowProducer(this, null))

    /**
     * With replay 1, a collector that subscribes late still gets the latest event.
     */
    internal val events = MutableSharedFlow<GallaVioEvent>(replay = 1)

    val searchRequests = MutableStateFlow<SearchAreaRequest?>(null)
    val selectedPoi = MutableStateFlow<PoiSearchFormData>(PoiSearchFormData(0))
    val poiTypes = MutableStateFlow<List<PoiType>?>(null)
    /**
     * LinkedHashMap keeps pois in insertion order.
     */
    val poisById = LinkedHashMap<String, Poi>()
    val selectedPoiDetails = MutableStateFlow<Poi?>(null)
    val isLoading = MutableStateFlow(false)

    /**
     * The four loaders run side by side and are cancelled together with viewModelScope.
     */
    init {
        viewModelScope.launch(block = PoiTypesLoader(this, null))
        viewModelScope.launch(block = SearchFormObserver(this, null))
        viewModelScope.launch(block = LocationObserver(this, null))
        viewModelScope.launch(block = BookmarksObserver(this, null))
    }

    // A failed request is retried every second until the third retry.
    suspend fun getPoiTypes(attempt: Int): Result<List<PoiType>> {
        val result = bookmarkRepository.fetchPoiTypes()
        // Attempt 3 returns whatever the result. Starting from 1, there are at most three fetches
        // and two seconds of waiting.
        if (result.isSuccess || attempt == 3) {
            return result
        }
        delay(1000L)
        return getPoiTypes(attempt + 1)
    }

    // A failed search is retried every second until the third retry.
    suspend fun searchPoi(
        query: String,
        location: Location,
        radius: Int,
        attempt: Int,
    ): Result<List<PoiSearchResult>> {
        val result = bookmarkRepository.searchPois(query, location.latitude, location.longitude, radius)
        // The same cap applies as in getPoiTypes. Each retry repeats the same query, position and
        // radius.
        if (result.isSuccess || attempt == 3) {
            return result
        }
        delay(1000L)
        return searchPoi(query, location, radius, attempt + 1)
    }
}
