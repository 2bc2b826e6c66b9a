/*
 * Covers the sector use cases against the graph's services. The lookup from the phone's position
 * is fed through Robolectric's LocationManager shadow together with the
 * FusedLocationFromLocationManager shadow. The saving of a chosen sector is checked for both the
 * user and the session. A position outside every sector, or an unknown sector id, must fail
 * without undoing the earlier results.
 */
package app.sectors

import app.sector2.SectorIdQuery
import android.Manifest
import android.location.Location
import android.location.LocationManager
import app.testing.AppStartRunner
import app.testing.FusedLocationFromLocationManager
import app.testing.call
import app.testing.appGraph
import app.testing.loggedInUser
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
import org.robolectric.Shadows.shadowOf

@RunWith(AppStartRunner::class)
@Config(application = AppEllesApplication::class, shadows = [FusedLocationFromLocationManager::class])
class SectorUseCasesTest {
    private val application = RuntimeEnvironment.getApplication()
    private val graph = appGraph

    /** The lookup of the sign-up's use case, built as the graph builds it (AppViewModelFactory), from the phone's position. */
    @Test
    fun sectorByLocation() {
        graph.loggedInUser("lea@example.org")
        val byLocation = RequestSectorByLocationUseCaseImpl(AndroidLocationService(application, graph.createAppWrapper()), graph.createSectorsService())
        // Without the location permission the lookup stops before asking for a position.
        assertTrue(call { byLocation.execute() }.exceptionOrNull() is AppEllesDomainErrors.PermissionLocationNotGranted)

        // Granting fine location lets the lookup go on to ask for a position.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        phoneAt(45.76, 4.83)
        // The position 45.76, 4.83 falls in the sector named Lyon.
        assertEquals("Lyon", call { byLocation.execute() }.getOrThrow().name)
        phoneAt(0.0, 0.0)
        // The position 0, 0 lies in no sector, so the lookup fails with InvalidLocationForSector.
        val outside = call { byLocation.execute() }.exceptionOrNull()
        assertTrue(outside.toString(), outside is AppEllesDomainErrors.InvalidLocationForSector)
    }

    /**
     * Pushes a GPS fix into the LocationManager shadow; the next lookup reads this fix.
     */
    private fun phoneAt(latitude: Double, longitude: Double) =
        shadowOf(application.getSystemService(LocationManager::class.java))
            .simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { this.latitude = latitude; this.longitude = longitude })

    @Test
    fun selectedSectorIsSavedForTheUserAndTheSession() = runBlocking {
        val user = graph.loggedInUser("lea@example.org")
        val onSectorSelected = OnSectorSelectedUseCaseImpl(graph.analyticsService.get(), graph.createSectorsRepository(), graph.createRequestTimeService())

        // Sector 10 is stored both on the backend user and as the session's selected sector, named
        // Paris with emergency number 17.
        onSectorSelected(SectorIdQuery.Params(10)).getOrThrow()
        assertEquals(10, graph.userService.get().getUser(user.id).getOrThrow().sector?.id)
        assertEquals("Paris", graph.session.get().selectedSectorFlow.value?.name)
        assertEquals("17", graph.session.get().selectedSectorFlow.value?.emergencyNumber)

        // An unknown id fails and leaves the saved user's sector and the session's sector
        // unchanged.
        assertTrue(onSectorSelected(SectorIdQuery.Params(999)).isFailure)
        assertEquals(10, graph.createRequestTimeService().getSavedUser()?.sector?.id)
        assertEquals("Paris", graph.session.get().selectedSectorFlow.value?.name)
    }
}
