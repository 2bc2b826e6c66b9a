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
import fr.sytabex.app_elles.ui.shownTexts
import fr.sytabex.sectors.ui.SectorActivity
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
    private val screens = Screens()

    @After
    fun tearDown() = screens.close()

    @Test
    fun openAServiceAndCallItsResource() {
        appGraph.loggedInUser("lea@example.org")
        // The user's sector is Paris, as the sector selector leaves it.
        runBlocking {
            appGraph.createRequestTimeService().changeSavedUserSelectedSector(10).getOrThrow()
            appGraph.createSectorsRepository().invoke(null).getOrThrow()
        }

        val services = screens.open(ProfessionalServicesActivity::class.java)
        waitFor(::idle) { "Accueil de jour" in shownTexts(services) }
        clickTagged(services, "sector_change_button")
        assertEquals(SectorActivity::class.java.name, shadowOf(services).nextStartedActivity.component?.className)

        click(services, "Accueil de jour")
        waitFor(::idle) { "Reception" in shownTexts(services) }
        click(services, "Reception")
        idle()
        val call = shadowOf(services).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, call.action)
        assertEquals("tel:0100000000", call.dataString)
    }
}
