/*
 * Opens the professional services after saving a logged-in user and a selected sector through the
 * app graph. One test checks that a service's resource starts a dial intent. The other checks that
 * the sector button hands over to SectorActivity, and that the choice made there reaches the
 * sectors service's session.
 */
package fr.sytabex.professionalservices

import android.content.Intent
import app.testing.AppStartRunner
import app.testing.Screens
import app.testing.appGraph
import app.testing.loggedInUser
import app.testing.waitFor
import fr.sytabex.app_elles.core.android.AppEllesApplication
import fr.sytabex.app_elles.ui.click
import fr.sytabex.app_elles.ui.clickTagged
import fr.sytabex.app_elles.ui.idle
import fr.sytabex.app_elles.ui.layOut
import fr.sytabex.app_elles.ui.shownTexts
import fr.sytabex.sectors.ui.SectorActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The sector's professional services as the app graph opens them: a service opened, its resource called, the sector changed. */
@RunWith(AppStartRunner::class)
@Config(application = AppEllesApplication::class, qualifiers = "h2000dp")
class ProfessionalServicesTest {
    /**
     * Owns the opened activities; tearDown closes them after each test.
     */
    private val screens = Screens()

    @After
    fun tearDown() = screens.close()

    /** The services of the user's sector, Paris, as the sector selector leaves it. */
    private fun openServices(): ProfessionalServicesActivity {
        appGraph.loggedInUser("lea@example.org")
        // runBlocking lets the saved selection and the sectors load finish before the activity
        // opens, so its first screen can list services.
        runBlocking {
            // getOrThrow turns a failed Result into an exception, which fails setup at its cause
            // instead of later at the wait.
            appGraph.createRequestTimeService().changeSavedUserSelectedSector(10).getOrThrow()
            // The repository is invoked with null, and a failed load surfaces the same way.
            appGraph.createSectorsRepository().invoke(null).getOrThrow()
        }
        return screens.open(ProfessionalServicesActivity::class.java).also { services ->
            waitFor(::idle) { "Accueil de jour" in shownTexts(services) }
        }
    }

    @Test
    fun openAServiceAndCallItsResource() {
        val services = openServices()
        click(services, "Accueil de jour")
        waitFor(::idle) { "Reception" in shownTexts(services) }
        click(services, "Reception")
        idle()
        // Pops the intent the tap started; if nothing was started, reading action throws.
        val call = shadowOf(services).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, call.action)
        assertEquals("tel:0100000000", call.dataString)
    }

    @Test
    fun changeTheSector() {
        val services = openServices()
        // The button starts SectorActivity instead of changing the sector in place, so the test
        // captures that intent and opens the screen itself.
        clickTagged(services, "sector_change_button")
        val change = shadowOf(services).nextStartedActivity
        assertEquals(SectorActivity::class.java.name, change.component?.className)

        // Passing the captured intent hands the selector whatever extras the button put on it.
        val selector = screens.open(SectorActivity::class.java, change)
        // The backend's countries come after the first layout: their list composes them once laid out again.
        waitFor({ layOut(selector); idle() }) { "🇧🇪 Belgique" in shownTexts(selector) }
        click(selector, "🇧🇪 Belgique")
        click(selector, "Bruxelles")
        // Picking a city ends the selector, so the wait lasts until isFinishing turns true.
        waitFor(::idle) { selector.isFinishing }
        // first() reads the flow's current selection; ?.name gives null when nothing is selected,
        // which fails the comparison.
        assertEquals("Bruxelles", runBlocking { appGraph.createSectorsService().session.selectedSectorFlow.first() }?.name)
    }
}
