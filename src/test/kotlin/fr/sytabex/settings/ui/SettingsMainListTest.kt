package fr.sytabex.settings.ui

import android.content.Intent
import android.os.Looper
import androidx.biometric.BiometricManager
import app.api.ApiCallAdapter
import app.biometrics.FragmentProvider
import app.links.LinkHandler
import app.navigation.ScreensNavigator
import app.testing.ActivityGraphApplication
import app.testing.Screens
import app.testing.recorder
import app.ui.BiometricAuthenticator
import authentication.ActivateAuthenticationUseCaseImpl
import authentication.SecuredPageOpener
import feedback.EmailFeedbackSender
import fr.sytabex.app_elles.ui.installBrowser
import fr.sytabex.app_elles.ui.click
import fr.sytabex.app_elles.ui.idle
import fr.sytabex.app_elles.ui.shownTexts
import fr.sytabex.onboarding.OnboardingTestGraph
import fr.sytabex.sectors.ui.SectorSelectorViewModel
import fr.sytabex.settings.ui.legal.LegalViewModel
import fr.sytabex.settings.ui.main.SettingsMainViewModel
import fr.sytabex.settings.ui.privacy.PrivacyViewModel
import fr.sytabex.settings.ui.sociallinks.SocialViewModel
import kotlinx.coroutines.runBlocking
import navigation.OpenAccountPageUseCase
import navigation.OpenAlertsHistoryPageUseCase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import java.time.Duration
import authentication.BiometricAvailabilityCheck

/** The settings' main list, each row tapped as the user does, on the fields and view models the app graph gives. */
@RunWith(RobolectricTestRunner::class)
// A tall screen, so that the whole list is laid out.
@Config(application = ActivityGraphApplication::class, qualifiers = "h2000dp")
class SettingsMainListTest {
    private val application = RuntimeEnvironment.getApplication() as ActivityGraphApplication
    @get:Rule
    val graph = OnboardingTestGraph(application)
    private val backend = graph.backend
    private val calls = mutableListOf<String>()
    private val navigator = recorder<ScreensNavigator>(calls)

    private val screens = Screens()

    @After
    fun tearDown() = screens.close()

    private fun openSettings(): SettingsActivity {
        // No biometrics on this device: the account and history pages open without the lock (BiometricLockTest).
        val biometrics = application.getSystemService(android.hardware.biometrics.BiometricManager::class.java)
        Shadow.extract<ShadowBiometricManager>(biometrics).setCanAuthenticate(false)
        runBlocking {
            backend.signUp("lea@example.org")
            backend.logIn("lea@example.org")
        }
        val analytics = backend.analyticsService
        application.inject = { activity ->
            // As ActivityComponentImpl.injectSettingsActivity fills it.
            activity as SettingsActivity
            val setting = ApiCallAdapter(backend.session)
            val prompt = BiometricAuthenticator(activity, FragmentProvider(activity, BiometricManager.from(activity)))
            val securedPage = SecuredPageOpener(
                ActivateAuthenticationUseCaseImpl(analytics, setting, BiometricManager.from(activity), prompt), setting, prompt,
            )
            activity.analyticsService = analytics
            activity.emailService = EmailFeedbackSender(activity, backend.createRequestTimeService())
            activity.externalContentService = LinkHandler(activity, null)
            activity.preferencesService = OpenAccountPageUseCase(securedPage, navigator)
            activity.preferencesStore = OpenAlertsHistoryPageUseCase(securedPage, navigator)
            activity.screensNavigator = navigator
            activity.usersRepository = backend.createRequestTimeService()
        }
        application.viewModels = mapOf(
            SettingsMainViewModel::class.java to { _ -> SettingsMainViewModel(analytics) },
            PrivacyViewModel::class.java to { _ -> PrivacyViewModel(analytics, BiometricAvailabilityCheck(BiometricManager.from(application))) },
            LegalViewModel::class.java to { _ -> LegalViewModel(analytics) },
            SocialViewModel::class.java to { _ -> SocialViewModel(analytics) },
            SectorSelectorViewModel::class.java to { _ -> graph.sectorSelectorViewModel() },
        )
        return screens.open(SettingsActivity::class.java)
    }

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
            listOf("openAccount()", "openProtectors()", "openSentAlerts()", "openAccessories()", "openTriggers()", "openWidgets()"),
            calls,
        )

        tap(settings, "Legal")
        tap(settings, "Licences")
        settings.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        tap(settings, "Privacy")
        tap(settings, "Data collection")
        assertEquals(listOf("openLicenses()", "openDataCollection()"), calls.drop(6))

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
        assertEquals(emptyList<String>(), calls)
    }

    @Test
    fun withoutASavedUserSettingsOpenTheLogin() {
        application.inject = { activity ->
            activity as SettingsActivity
            activity.screensNavigator = navigator
            activity.usersRepository = backend.createRequestTimeService()
        }
        val settings = screens.open(SettingsActivity::class.java, start = false)
        assertEquals(listOf("openLogin(null)"), calls)
        assertTrue(settings.isFinishing)
    }
}
