package fr.sytabex.map.ui

import android.location.Location
import android.os.Looper
import app.bookmarks.SharedPrefsBookmarksStore
import app.poi.PoiRepository
import app.poi.remote.PoiServiceRemote
import app.poi.ui.ClearPoiTypesAction
import app.poi.ui.ResetPoiTypesAction
import app.poi.ui.SelectPoiTypeAction
import app.testing.BackendGraph
import app.wrapper.AppWrapper
import kotlinx.coroutines.runBlocking
import location2.AndroidLocationService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The POI map's view model built as AppViewModelFactory builds it (slot 34), searching the backend
 * replacement: its type and bookmark filters, a tapped cluster, the sheet's bookmark. Play services is
 * absent, so the map view itself never becomes ready; the search and its filters run to the list of
 * markers. The activity and its sheet: GallaVioActivityTest.
 */
@RunWith(RobolectricTestRunner::class)
class GallaVioMapTest {
    private val application = RuntimeEnvironment.getApplication()
    private val graph = BackendGraph(application)
    private val paris = Location("map").apply { latitude = 48.86; longitude = 2.36 }

    @After
    fun tearDown() = graph.stop()

    private fun signedIn() = runBlocking {
        graph.signUp("lea@example.org")
        graph.logIn("lea@example.org")
    }

    private fun viewModel() = GallaVioViewModel(
        graph.analyticsService,
        AndroidLocationService(application, AppWrapper(application)),
        PoiRepository(SharedPrefsBookmarksStore(graph.sharedPreferences), PoiServiceRemote(graph.authenticatedRetrofitService)),
    )

    private fun waitFor(what: String, condition: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
            if (condition()) return
            Thread.sleep(50)
        }
        throw AssertionError("timed out waiting for $what")
    }

    private fun GallaVioViewModel.markers() = displayedPois.value.orEmpty().map { it.poi.id }.toSet()

    @Test
    fun searchingTheMapAreaByTypeGivesTheMarkersAndTheBookmarkFilter() {
        signedIn()
        val viewModel = viewModel()
        waitFor("the POI types") { viewModel.poiTypes.value != null }
        assertEquals(listOf("Police", "Health", "Association"), viewModel.poiTypes.value!!.map { it.name })
        // No location permission: the search area waits for the map ("search this area").
        waitFor("the search-area prompt") { viewModel.loadingState.value }

        // The map shows Paris: updateSearchArea runs the search over the visible area.
        viewModel.runSearch(viewModel.searchFormState.value.copy(location = paris, radius = 10000))
        waitFor("the Paris POIs") { viewModel.markers().size == 3 }
        assertEquals(false, viewModel.loadingState.value)

        // The "Health" card of the type filter.
        val health = viewModel.poiTypes.value!!.first { it.name == "Health" }
        SelectPoiTypeAction(viewModel::runSearch, viewModel.searchFormState.value, health)()
        waitFor("the health POIs") { viewModel.markers() == setOf("poi-paris-hopital", "poi-paris-maison-femmes") }

        // A tapped cluster lists its POIs; one opens in the sheet, is bookmarked and closes.
        viewModel.updateClusterItems(listOf("poi-paris-hopital", "poi-paris-maison-femmes"))
        viewModel.markPoiSelected("poi-paris-hopital")
        val hospital = viewModel.selectedPoiState.value!!.poi
        PoiBookmarkToggleHandler(viewModel)(hospital, true)
        waitFor("the bookmark on the sheet") { viewModel.selectedPoiState.value!!.isBookmarked }
        assertTrue(viewModel.selectedPois.value!!.first { it.poi.id == hospital.id }.isBookmarked)
        runBlocking { closePoisList(viewModel) }
        assertEquals(null, viewModel.selectedPoiState.value)

        // The bookmarked-places card, then the "all" card.
        ClearPoiTypesAction(viewModel.searchFormState.value, viewModel::runSearch)()
        waitFor("the bookmarked POIs only") { viewModel.markers() == setOf("poi-paris-hopital") }
        ResetPoiTypesAction(viewModel.searchFormState.value, viewModel::runSearch)()
        waitFor("every Paris POI again") { viewModel.markers().size == 3 }
    }
}
