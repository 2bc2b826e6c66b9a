package fr.sytabex.map.ui

import android.location.Location
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import analytics.AnalyticsEvents as AnalyticsService
import app.poi.PoiRepository as BookmarkRepository
import app.resources.bookmarks.PoiResource as PoiSearchResult
import fr.sytabex.appelles.core.model.resources.PoiType
import fr.sytabex.map.data.PoiSearchFormData
import gallavio.LastLocationCoroutine
import gallavio.PoisFavoriteCoroutine
import gallavio.PoisFilterCoroutine
import gallavio.PoisLoadCoroutine
import geo.toLocation
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import location.service.LocationService

class GallaVioViewModel(
    val analyticsService: AnalyticsService,
    val locationRepository: LocationService,
    val bookmarkRepository: BookmarkRepository,
) : ViewModel() {

    var lastLocation: Location? = null

    /**
     * With replay 1, a collector that subscribes late still gets the latest search result.
     */
    internal val events = MutableSharedFlow<List<PoiSearchResult>>(replay = 1)

    /** The POIs of the cluster the user tapped, shown as a list in the sheet. */
    val selectedPois = MutableStateFlow<List<PoiSearchResult>?>(null)
    val searchFormState = MutableStateFlow(PoiSearchFormData(location = GallaVioActivity.DEFAULT_CENTER.toLocation()))
    val poiTypes = MutableStateFlow<List<PoiType>?>(null)
    /** The search result that passes the form's filters: the map's markers. */
    val displayedPois = MutableStateFlow<List<PoiSearchResult>?>(null)
    val pois = displayedPois
    val selectedPoiState = MutableStateFlow<PoiSearchResult?>(null)
    /** True when the search area no longer matches what the map shows (or a search failed). */
    val loadingState = MutableStateFlow(false)

    /**
     * The loaders run side by side and are cancelled together with viewModelScope.
     */
    init {
        viewModelScope.launch { getPoiTypes(1).onSuccess { poiTypes.value = it } }
        viewModelScope.launch { PoisLoadCoroutine(this@GallaVioViewModel)(this) }
        viewModelScope.launch { PoisFilterCoroutine(this@GallaVioViewModel)(this) }
        viewModelScope.launch { LastLocationCoroutine(this@GallaVioViewModel)(this) }
        viewModelScope.launch { PoisFavoriteCoroutine(this@GallaVioViewModel)(this) }
    }

    fun markPoiSelected(poiId: String) {
        selectedPoiState.value = (selectedPois.value.orEmpty() + displayedPois.value.orEmpty()).firstOrNull { it.poi.id == poiId }
    }

    fun updateClusterItems(poiIds: List<String>) {
        selectedPois.value = displayedPois.value.orEmpty().filter { it.poi.id in poiIds }
    }

    fun onCameraMovedAwayFromSearchArea() {
        loadingState.value = true
    }

    fun runSearch(searchForm: PoiSearchFormData) {
        searchFormState.value = searchForm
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
