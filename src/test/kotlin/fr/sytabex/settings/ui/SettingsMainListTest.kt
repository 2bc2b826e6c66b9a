package fr.sytabex.settings.ui

import android.content.Intent
import android.os.Looper
import app.testing.AppStartRunner
import app.testing.Screens
import app.testing.appGraph
import app.testing.loggedInUser
import fr.sytabex.app_elles.core.android.AppEllesApplication
import fr.sytabex.app_elles.ui.installBrowser
import fr.sytabex.app_elles.ui.click
import fr.sytabex.app_elles.ui.idle
import fr.sytabex.app_elles.ui.shownTexts
import fr.sytabex.onboarding.OnBoardingActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import java.time.Duration

/** The settings' main list, each row tapped as the user does, on the program's start (the app graph's fields and view models). */
@RunWith(AppStartRunner::class)
// A tall screen, so that the whole list is laid out.
@Config(application = AppEllesApplication::class, qualifiers = "h2000dp")
class SettingsMainListTest {
    private val application = RuntimeEnvironment.getApplication()

    private val screens = Screens()

    @After
    fun tearDown() = screens.close()

    private fun openSettings(): SettingsActivity {
        // No biometrics on this device: the account and history pages open without the lock (BiometricLockTest).
        val biometrics = application.getSystemService(android.hardware.biometrics.BiometricManager::class.java)
        Shadow.extract<ShadowBiometricManager>(biometrics).setCanAuthenticate(false)
        appGraph.loggedInUser("lea@example.org")
        return screens.open(SettingsActivity::class.java)
    }

    /** The screens the app opened since last asked, in order, by class name. */
    private fun opened() = generateSequence { shadowOf(application).nextStartedActivity }.map { it.component!!.className.substringAfterLast('.') }.toList().asReversed()

    /** Taps [row] and lets a page change (the navigation's cross-fade) end. */
    private fun tap(activity: SettingsActivity, row: String) {
        click(activity, row)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        idle()
    }

    @Test
    fun eachRowOpensItsScreen() {
        val settings = openSettings()
        for (row in listOf("Account", "Protectors", "Alert history", "Accessories", "Trigger modes", "Widgets")) tap(settings, row)
        assertEquals(
            listOf("AccountActivity", "ContactsActivity", "AlertsHistoryActivity", "AccessoriesActivity", "TriggersActivity", "WidgetsPresentationActivity"),
            opened(),
        )

        tap(settings, "Legal")
        tap(settings, "Licences")
        settings.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        tap(settings, "Privacy")
        tap(settings, "Data collection")
        assertEquals(listOf("LicensesActivity", "DataCollectionActivity"), opened())

        settings.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        tap(settings, "Share the app")
        val share = shadowOf(settings).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        assertEquals("I protect myself with App-Elles: https://app-elles.example",
            share.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun rateGuideAndTeamOpenTheirLinksOnceConfirmed() {
        // A browser is installed: links to hosts the app does not trust ask first.
        installBrowser(application)
        val settings = openSettings()
        for ((row, url) in listOf("Rate the app" to "rate", "User guide" to "guide", "Team" to "team")) {
            tap(settings, row)
            val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
            dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
            idle()
            assertEquals("https://app-elles.example/$url", shadowOf(settings).nextStartedActivity.dataString)
        }
        // The version row shows the version and does nothing.
        assertTrue("Version 1.0" in shownTexts(settings))
        tap(settings, "Version")
        assertEquals(null, shadowOf(settings).nextStartedActivity)
        assertEquals(emptyList<String>(), opened())
    }

    @Test
    fun withoutASavedUserSettingsOpenTheLogin() {
        val settings = screens.open(SettingsActivity::class.java, start = false)
        assertEquals(listOf(OnBoardingActivity::class.java.simpleName), opened())
        assertTrue(settings.isFinishing)
    }
}
