/*
 * Opens the launcher screen through Screens and checks where it leads. On a first start it asks
 * for consent and then opens onboarding. When the backend requires a newer version it shows an
 * update dialog, and when new terms were published it shows a terms dialog. Each step runs idle
 * until a tag or a dialog appears, and the next screen is read from the next started activity.
 * Screens is closed after each test.
 */
package fr.sytabex.app_elles.ui.welcome

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.testing.AppStartRunner
import app.testing.Screens
import app.testing.appGraph
import app.testing.backend
import app.testing.loggedInUser
import app.testing.nextStartedActivity
import app.testing.waitFor
import fr.sytabex.app_elles.core.android.AppEllesApplication
import fr.sytabex.app_elles.ui.clickTagged
import fr.sytabex.app_elles.ui.idle
import fr.sytabex.app_elles.ui.tags
import fr.sytabex.onboarding.OnBoardingActivity
import org.junit.After
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The launcher screen as the program starts it, used as the user does. */
@RunWith(AppStartRunner::class)
@Config(application = AppEllesApplication::class)
class WelcomeScreenTest {
    private val application = RuntimeEnvironment.getApplication()
    private val screens = Screens()

    @After
    fun tearDown() = screens.close()

    /** The screen the welcome screen opens next. */
    private fun nextScreen(): String? = nextStartedActivity(::idle).component?.className

    @Test
    fun aFirstStartAsksForTheConsentThenOpensTheOnboarding() {
        // On a first start no consent is stored, so the screen shows the consent button.
        val welcome = screens.open(WelcomeActivity::class.java)
        waitFor(::idle) { "consentButton" in tags(welcome) }
        clickTagged(welcome, "consentButton")
        // The consent opens onboarding, and the welcome screen finishes itself.
        assertEquals(OnBoardingActivity::class.java.name, nextScreen())
        assertTrue(welcome.isFinishing)
        // Agreed: every data-collection tool is on.
        assertTrue(appGraph.createDataCollectionSettingsRepository().getSettings().tools.all { it.enabled == true })

        // Next start: the consent is known, the onboarding opens with no tap.
        val next = screens.open(WelcomeActivity::class.java)
        // No tap comes first: the stored consent alone makes the screen start onboarding.
        assertEquals(OnBoardingActivity::class.java.name, nextScreen())
        assertTrue(next.isFinishing)
    }

    /** The dialog shown last, once it is shown. */
    private fun shownDialog(): AlertDialog {
        // The wait requires a dialog that is showing, so a dialog that is built but not yet shown
        // is not taken.
        waitFor(::idle) { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun anUpdateRequiredLeadsOnlyToTheStore() {
        // A browser entry for https links gives the store link an activity to resolve to when it
        // is opened.
        val browser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } }
        shadowOf(application.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://")), browser)
        // minVersion is set to 650 along with the store url; the test expects this configuration
        // to require an update.
        backend.store.appConfiguration = mapOf("lastVersion" to 650, "minVersion" to 650, "url" to "https://store.example/app-elles-650")
        val welcome = screens.open(WelcomeActivity::class.java)

        val update = shownDialog()
        assertEquals("Update needed", update.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
        // No negative button is shown, so the update cannot be dismissed.
        assertFalse(update.getButton(DialogInterface.BUTTON_NEGATIVE).isShown)
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // The store's link is not one of the app's own: it opens once confirmed.
        shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("https://store.example/app-elles-650", shadowOf(welcome).nextStartedActivity.dataString)
        // The app goes no further: no consent sheet, no next screen.
        assertFalse(welcome.viewModel.loadingState.value)
        assertNull(shadowOf(welcome).nextStartedActivity)
    }

    @Test
    fun newTermsAreApprovedBeforeGoingOn() {
        // A user is logged in, so the approval can be checked on that user's record afterwards.
        val user = appGraph.loggedInUser("lea@example.org")
        backend.store.publishTerms()
        val welcome = screens.open(WelcomeActivity::class.java)
        waitFor(::idle) { "consentButton" in tags(welcome) }
        clickTagged(welcome, "consentButton")

        val terms = shownDialog()
        assertEquals("New terms of use", terms.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
        // Nothing is started while the terms dialog waits for approval.
        assertNull(shadowOf(application).peekNextStartedActivity())
        terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Once the terms are approved, the screen opens some next screen; which one is not
        // checked.
        assertTrue(nextScreen() != null)
        // getUser suspends, so runBlocking waits for it; the stored user must have
        // latestTermsApproved set to true.
        assertEquals(true, runBlocking { appGraph.userService.get().getUser(user.id) }.getOrThrow().latestTermsApproved)
    }
}
