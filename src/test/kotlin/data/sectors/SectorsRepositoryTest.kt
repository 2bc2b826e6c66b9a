package data.sectors

import app.testing.BackendGraph
import org.robolectric.RuntimeEnvironment
import fr.sytabex.appelles.core.common.domain.errors.AppEllesDomainErrors
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SectorsRepositoryTest {
    private val graph = BackendGraph(RuntimeEnvironment.getApplication())

    @After
    fun tearDown() = graph.stop()

    private fun logIn() = runBlocking {
        graph.userService.authenticate("lea@example.org", "secret-password").getOrThrow()
        graph.createRequestTimeService().saveUserLocally(
            graph.userService.login("lea@example.org", "secret-password", "").getOrThrow().let {
                graph.userService.getUser(it.id).getOrThrow()
            }
        )
    }

    @Test
    fun sectorByLocation() = runBlocking {
        logIn()
        val sectors = graph.createSectorsService()
        assertEquals("Lyon", sectors.getSectorByLocation(45.76, 4.83).getOrThrow().name)
        val outside = sectors.getSectorByLocation(0.0, 0.0).exceptionOrNull()
        assertTrue(outside.toString(), outside is AppEllesDomainErrors.InvalidLocationForSector)
    }
}
