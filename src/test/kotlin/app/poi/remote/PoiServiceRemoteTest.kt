/*
 * Calls the remote points-of-interest service through the graph's authenticated Retrofit service,
 * with a test user logged in before each test. It checks the type list, a search by type within a
 * radius, and searches by text with and without a limit. It also fetches one point by id, and an
 * unknown id fails.
 */
package app.poi.remote

import app.testing.AppStartRunner
import app.testing.appGraph
import app.testing.loggedInUser
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import fr.sytabex.app_elles.core.android.AppEllesApplication

@RunWith(AppStartRunner::class)
@Config(application = AppEllesApplication::class)
class PoiServiceRemoteTest {
    private val pois = PoiServiceRemote(appGraph.authenticatedRetrofitService.get())

    @Before
    fun logIn() {
        appGraph.loggedInUser("lea@example.org")
    }

    @Test
    fun searchByTextTypeAndDistance() = runBlocking {
        val types = pois.getPoiTypes().getOrThrow()
        // Keeps the types named Health; the later single() requires exactly one of them.
        val health = types.filter { it.name == "Health" }
        // Near the Paris city hall: the hospital is ~2.6 km away, the Lyon POIs ~390 km.
        val nearby = pois.searchPois("", 48.8566, 2.3522, 5_000, health).getOrThrow()
        // Only the two Paris health points lie within the 5 000 radius, and they come back in this
        // order.
        assertEquals(listOf("poi-paris-hopital", "poi-paris-maison-femmes"), nearby.map { it.id })
        assertTrue(nearby.all { poi -> poi.types!!.any { it.id == health.single().id } })

        val byText = pois.searchPois("commissariat", 48.8566, 2.3522, 1_000_000, null).getOrThrow()
        // A 1 000 000 radius covers both cities, and the Paris result comes before the Lyon one.
        assertEquals(listOf("poi-paris-commissariat", "poi-lyon-commissariat"), byText.map { it.id })
        // limit = 1 caps the same search at one result.
        assertEquals(1, pois.searchPois("commissariat", 48.8566, 2.3522, 1_000_000, null, limit = 1).getOrThrow().size)

        val poi = pois.getPoi("poi-paris-hopital").getOrThrow()
        assertEquals("Hôpital Saint-Louis", poi.name)
        assertTrue(pois.getPoi("unknown").isFailure)
    }
}
