package app.poi.remote

import app.testing.BackendGraph
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PoiServiceRemoteTest {
    private val graph = BackendGraph(RuntimeEnvironment.getApplication())
    private val pois = PoiServiceRemote(graph.authenticatedRetrofitService)

    @Before
    fun logIn() = runBlocking {
        graph.signUp("lea@example.org")
        graph.logIn("lea@example.org")
        Unit
    }

    @After
    fun tearDown() = graph.stop()

    @Test
    fun searchByTextTypeAndDistance() = runBlocking {
        val types = pois.getPoiTypes().getOrThrow()
        val health = types.filter { it.name == "Health" }
        // Near the Paris city hall: the hospital is ~2.6 km away, the Lyon POIs ~390 km.
        val nearby = pois.searchPois("", 48.8566, 2.3522, 5_000, health).getOrThrow()
        assertEquals(listOf("poi-paris-hopital", "poi-paris-maison-femmes"), nearby.map { it.id })
        assertTrue(nearby.all { poi -> poi.types!!.any { it.id == health.single().id } })

        val byText = pois.searchPois("commissariat", 48.8566, 2.3522, 1_000_000, null).getOrThrow()
        assertEquals(listOf("poi-paris-commissariat", "poi-lyon-commissariat"), byText.map { it.id })
        assertEquals(1, pois.searchPois("commissariat", 48.8566, 2.3522, 1_000_000, null, limit = 1).getOrThrow().size)

        val poi = pois.getPoi("poi-paris-hopital").getOrThrow()
        assertEquals("Hôpital Saint-Louis", poi.name)
        assertTrue(pois.getPoi("unknown").isFailure)
    }
}
