/*
 * Robolectric tests that open settings pages through Screens, act on them by clicking shown texts,
 * and then check what the action left behind: the data collection repository, the session's
 * selected sector, the intents the page started, or what the page shows. All tests share one
 * Screens, which tearDown closes after each test. A click only takes effect once idle() has run,
 * so each click is followed by idle() or by waitFor(::idle) before any state is read. Links and
 * the biometric lock first show an AlertDialog, and the test goes on by pressing its positive
 * button.
 */
package fr.sytabex.settings.ui.privacy

import android.webkit.WebView
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import analytics.DataCollectionToolType as DataCollectionService
import app.testing.AppStartRunner
import app.testing.Screens
import app.testing.appGraph
import app.testing.loggedInUser
import app.testing.waitFor
import fr.sytabex.app_elles.core.android.AppEllesApplication
import fr.sytabex.app_elles.ui.installBrowser
import fr.sytabex.app_elles.ui.click
import fr.sytabex.app_elles.ui.idle
import fr.sytabex.app_elles.ui.nodes
import fr.sytabex.app_elles.ui.shownTexts
import fr.sytabex.settings.ui.SettingsActivity
import fr.sytabex.settings.ui.licenses.LicensesActivity
import fr.sytabex.settings.ui.privacy.authentication.AuthenticationActivity
import fr.sytabex.settings.ui.privacy.datacollection.DataCollectionActivity
import fr.sytabex.settings.ui.widgets.WidgetsPresentationActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowDialog

/** The settings' own pages as the app graph opens them, used as the user does. */
@RunWith(AppStartRunner::class)
@Config(application = AppEllesApplication::class, qualifiers = "h2000dp")
class SettingsPagesTest {
    private val application = RuntimeEnvironment.getApplication()
    /**
     * Owns the pages opened in a test; tearDown closes them so no page carries over into the next
     * test.
     */
    private val screens = Screens()

    @After
    fun tearDown() = screens.close()

    @Test
    fun dataCollectionChoicesAreSaved() {
        val page = screens.open(DataCollectionActivity::class.java)
        click(page, "Crash reports")
        idle()
        click(page, "Save")
        // associate keeps the last entry for a repeated service, so the equality below also
        // requires exactly these two services and no others.
        val tools = appGraph.createDataCollectionSettingsRepository().getSettings().tools.associate { it.service to it.enabled }
        // One click on "Crash reports" is expected to leave crash reports on and analytics off
        // once saved.
        assertEquals(mapOf(DataCollectionService.FIREBASE_CRASHLYTICS to true, DataCollectionService.GOOGLE_ANALYTICS to false), tools)
        // Saving also closes the page.
        assertTrue(page.isFinishing)
    }

    @Test
    fun aLinkRowOrSocialLinkOpensItsPageOnceConfirmed() {
        installBrowser(application)
        appGraph.loggedInUser("lea@example.org")
        val settings = screens.open(SettingsActivity::class.java)
        // A row of the main list with a link (rate, guide, team).
        click(settings, "Rate the app")
        idle()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("https://app-elles.example/rate", shadowOf(settings).nextStartedActivity.dataString)

        click(settings, "Follow us")
        idle()
        click(settings, "Facebook")
        idle()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("https://facebook.example/app-elles", shadowOf(settings).nextStartedActivity.dataString)
    }

    @Test
    fun changeTheSector() {
        appGraph.loggedInUser("lea@example.org")
        val settings = screens.open(SettingsActivity::class.java)
        click(settings, "Sector")
        // The country list is loaded before it is shown, so this waits for the entry instead of
        // relying on one idle().
        waitFor(::idle) { "🇫🇷 France" in shownTexts(settings) }
        // No sector is selected yet, so the later check shows that the selection came from these
        // clicks.
        assertEquals(null, appGraph.session.get().selectedSectorFlow.value)
        click(settings, "🇫🇷 France")
        idle()
        click(settings, "Paris")
        // The session's selected sector changes only after the tap is handled, so the test waits
        // for it before reading its name.
        waitFor(::idle) { appGraph.session.get().selectedSectorFlow.value != null }
        assertEquals("Paris", appGraph.session.get().selectedSectorFlow.value?.name)
    }

    @Test
    fun theBiometricLockIsTurnedOnFromThePrivacySettings() {
        val biometrics = application.getSystemService(android.hardware.biometrics.BiometricManager::class.java)
        // The device reports that biometric authentication is available, so the privacy row leads
        // on to the authentication page.
        Shadow.extract<ShadowBiometricManager>(biometrics).setCanAuthenticate(true)
        appGraph.loggedInUser("lea@example.org")
        val settings = screens.open(SettingsActivity::class.java)
        click(settings, "Privacy")
        idle()
        click(settings, "Unlock with biometrics")
        assertEquals(AuthenticationActivity::class.java.name, shadowOf(settings).nextStartedActivity.component?.className)

        val page = screens.open(AuthenticationActivity::class.java)
        // The lock counts as shown when any semantics node on the page is toggled On. It must be
        // false before the click for the final wait to prove a change.
        fun lockShownOn() = nodes(page).any { it.config.getOrNull(SemanticsProperties.ToggleableState) == ToggleableState.On }
        assertFalse(lockShownOn())
        click(page, "Biometric lock")
        idle()
        // The app's warning, then the device's biometric prompt, passed.
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // The device prompt appears only after the warning is accepted, so the test waits for it
        // before making it succeed.
        waitFor(::idle) { ShadowBiometricPrompt.getCurrentPrompt() != null }
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        waitFor(::idle) { lockShownOn() }
    }

    @Test
    fun theWidgetsPageTellsHowToAddOne() {
        val page = screens.open(WidgetsPresentationActivity::class.java)
        assertTrue("Drag the App-Elles widget to where you want it on your home screen." in shownTexts(page))
    }

    @Test
    fun theLicencesPageShowsTheLicences() {
        val page = screens.open(LicensesActivity::class.java)
        val webView = page.findViewById<WebView>(fr.sytabex.app_elles.R.id.webView)
        assertEquals("file:///android_asset/licenses.html", shadowOf(webView).lastLoadedUrl)
        // The URL check alone would pass even without the asset, so this also reads licenses.html
        // and requires it to have content.
        assertTrue(application.assets.open("licenses.html").bufferedReader().readText().isNotBlank())
    }
}
