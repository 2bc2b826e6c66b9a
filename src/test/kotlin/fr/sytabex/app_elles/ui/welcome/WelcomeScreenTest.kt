package fr.sytabex.app_elles.ui.welcome

import app.testing.AppStartRunner
import app.testing.Screens
import app.testing.appGraph
import app.testing.waitFor
import fr.sytabex.app_elles.core.android.AppEllesApplication
import fr.sytabex.app_elles.ui.clickTagged
import fr.sytabex.app_elles.ui.idle
import fr.sytabex.app_elles.ui.tags
import fr.sytabex.onboarding.OnBoardingActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The launcher screen as the program starts it, used as the user does. */
@RunWith(AppStartRunner::class)
@Config(application = AppEllesApplication::class)
class WelcomeScreenTest {
    private val application = RuntimeEnvironment.getApplication()
    private val screens = Screens()

    @After
    fun tearDown() = screens.close()

    /** The screen the welcome screen opens next. */
    private fun nextScreen(): String? {
        waitFor(::idle) { shadowOf(application).peekNextStartedActivity() != null }
        return shadowOf(application).nextStartedActivity?.component?.className
    }

    @Test
    fun aFirstStartAsksForTheConsentThenOpensTheOnboarding() {
        val welcome = screens.open(WelcomeActivity::class.java)
        waitFor(::idle) { "consentButton" in tags(welcome) }
        clickTagged(welcome, "consentButton")
        assertEquals(OnBoardingActivity::class.java.name, nextScreen())
        assertTrue(welcome.isFinishing)
        // Agreed: every data-collection tool is on.
        assertTrue(appGraph.createSessionKeeper().getSettings().tools.all { it.enabled == true })

        // Next start: the consent is known, the onboarding opens with no tap.
        val next = screens.open(WelcomeActivity::class.java)
        assertEquals(OnBoardingActivity::class.java.name, nextScreen())
        assertTrue(next.isFinishing)
    }
}
