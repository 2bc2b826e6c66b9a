package app.sectors

import app.sector2.SectorIdQuery
import app.testing.AppStartRunner
import app.testing.appGraph
import app.testing.loggedInUser
import app.wrapper.AppWrapper
import fr.sytabex.appelles.core.common.domain.errors.AppEllesDomainErrors
import kotlinx.coroutines.runBlocking
import location2.AndroidLocationService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import fr.sytabex.app_elles.core.android.AppEllesApplication
import org.robolectric.RuntimeEnvironment

@RunWith(AppStartRunner::class)
@Config(application = AppEllesApplication::class)
class SectorUseCasesTest {
    private val application = RuntimeEnvironment.getApplication()
    private val graph = appGraph

    @Test
    fun sectorByLocation() = runBlocking {
        graph.loggedInUser("lea@example.org")
        val sectors = graph.createSectorsService()
        assertEquals("Lyon", sectors.getSectorByLocation(45.76, 4.83).getOrThrow().name)
        val outside = sectors.getSectorByLocation(0.0, 0.0).exceptionOrNull()
        assertTrue(outside.toString(), outside is AppEllesDomainErrors.InvalidLocationForSector)

        // Without the location permission the lookup stops before asking for a position.
        val byLocation = RequestSectorByLocationUseCaseImpl(AndroidLocationService(application, AppWrapper(application)), sectors)
        assertTrue(byLocation().exceptionOrNull() is AppEllesDomainErrors.PermissionLocationNotGranted)
    }

    @Test
    fun selectedSectorIsSavedForTheUserAndTheSession() = runBlocking {
        val user = graph.loggedInUser("lea@example.org")
        val onSectorSelected = OnSectorSelectedUseCaseImpl(graph.analyticsService.get(), graph.createSectorsRepository(), graph.createRequestTimeService())

        onSectorSelected(SectorIdQuery.Params(10)).getOrThrow()
        assertEquals(10, graph.userService.get().getUser(user.id).getOrThrow().sector?.id)
        assertEquals("Paris", graph.session.get().selectedSectorFlow.value?.name)
        assertEquals("17", graph.session.get().selectedSectorFlow.value?.emergencyNumber)

        assertTrue(onSectorSelected(SectorIdQuery.Params(999)).isFailure)
        assertEquals(10, graph.createRequestTimeService().getSavedUser()?.sector?.id)
        assertEquals("Paris", graph.session.get().selectedSectorFlow.value?.name)
    }
}
