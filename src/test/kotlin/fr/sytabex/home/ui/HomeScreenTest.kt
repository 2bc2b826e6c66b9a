/*
 * Drives the home screen through its real wiring by tapping shown texts, then checks what each tap
 * starts: the target class, the URI data and the extras, plus the analytics events logged. The
 * init block runs for every test instance, so before each test. It turns biometrics off and saves
 * one sector whose numbers, helplines, links and advertisements supply every text the tests look
 * for. Permissions are granted test by test, because two tests need the behaviour without them.
 * Screens opened through screens are closed after each test.
 */
package fr.sytabex.home.ui

import android.content.Intent
import android.provider.Settings
import app.permission.Permissions
import app.testing.AppStartRunner
import app.testing.LoggedAnalyticsEvents
import app.testing.Screens
import app.testing.SdkSession
import app.testing.appGraph
import app.testing.connectAlertUser
import app.testing.loggedInUser
import app.testing.waitFor
import com.google.android.play.core.review.testing.FakeReviewManager
import fr.sytabex.app_elles.R
import fr.sytabex.app_elles.core.android.AppEllesApplication
import fr.sytabex.app_elles.ui.installBrowser
import fr.sytabex.app_elles.ui.click
import fr.sytabex.app_elles.ui.idle
import fr.sytabex.app_elles.ui.shownTexts
import fr.sytabex.appelles.core.model.resources.Advertisement
import fr.sytabex.appelles.core.model.resources.Advice
import fr.sytabex.appelles.core.model.resources.Helpline
import fr.sytabex.appelles.core.model.resources.QuestionsAndDiscussionItem
import fr.sytabex.appelles.core.model.resources.TellaNia
import fr.sytabex.appelles.core.model.resources.WebLink
import fr.sytabex.appelles.core.model.resources.OrganisationAdvertisement
import fr.sytabex.appelles.core.model.resources.Sector
import gateway.GatewayStandIn
import home.callbacks.ReviewFlowListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog

/**
 * The home screen used as the user does: its sections, the alert button, advertisements, the live alerts banner and
 * the review request, on the program's start (its fields and view models from ActivityComponentImpl and
 * AppViewModelFactory), the app's alert service over the SDK and the gateway stand-in.
 */
@RunWith(AppStartRunner::class)
@Config(application = AppEllesApplication::class, qualifiers = "h2000dp", shadows = [LoggedAnalyticsEvents::class])
class HomeScreenTest {
    private val application = RuntimeEnvironment.getApplication()
    /**
     * Event names recorded by the LoggedAnalyticsEvents shadow declared in the Config; the tests
     * read them to see which events a tap logged.
     */
    private val analytics = LoggedAnalyticsEvents.names
    /**
     * A getter rather than a stored value, so each use asks appGraph for the alert service at that
     * moment instead of once when the class is built.
     */
    private val service get() = appGraph.alertService.get()
    private val screens = Screens()

    @get:Rule
    val sdk = SdkSession()

    init {
        appGraph.session.get().setBiometricAuthenticationActivated(false)
        // The sector must be saved before any test opens home, since every expected label, number
        // and link below comes from it.
        appGraph.session.get().setSelectedSector(
            Sector(
                name = "Paris", emergencyNumber = "112", emergencyNumberDeaf = "114",
                helplines = listOf(Helpline(true, 1, "Listens day and night", "Night line", "3919")),
                weblinks = listOf(WebLink("Your rights", 7, "Rights", "https://trusted-one.example/rights")),
                questionAndDiscussionItems = listOf(QuestionsAndDiscussionItem("Talk with others", 9, "Forum", "https://trusted-two.example/forum")),
                professionalServices = listOf(TellaNia(id = 2, title = "Lawyers")),
                advices = listOf(Advice(5, "Going home safely")),
                advertisements = listOf(Advertisement(id = 3, title = "Self-defence classes", url = "app-elles://deeplink/advices/5")),
                selleMex = listOf(OrganisationAdvertisement(id = 4, title = "Women's shelter", url = "https://trusted-one.example/shelter")),
            ),
        )
        installBrowser(application)
    }

    @After
    fun tearDown() = screens.close()

    /**
     * Grants every permission in Permissions.requiredPermissions. Tests that skip it take the
     * paths without permissions: the app-settings dialog, and the deaf SMS with no location.
     */
    private fun grantPermissions() = shadowOf(application).grantPermissions(*Permissions.requiredPermissions().toTypedArray())

    private fun openHome() = screens.open(HomeActivity::class.java)

    /** Taps [text] on [home] and answers the screen it started. */
    private fun tap(home: HomeActivity, text: String): Intent {
        click(home, text)
        // Lets the click's work run on the main looper before the started intent is read.
        idle()
        // Each read takes the next started intent off the shadow, so the taps in a loop each get
        // their own intent in turn.
        return shadowOf(home).nextStartedActivity
    }

    /** The alert button raising the alert at the gateway: AlertFromHomeToHistoryTest. */
    @Test
    fun homeShowsItsSections() {
        grantPermissions()
        val home = openHome()

        val shown = shownTexts(home)
        // The resource string and the no-guardian notice come from the app's resources; every
        // other text comes from the sector saved in init.
        for (text in listOf("Emergency numbers", "112", "114", "Help lines", "Web links", "Questions and discussion", "Places around you",
                application.getString(R.string.professional_services_title), "Self-defence classes", "Women's shelter", "You have no guardian yet")) {
            assertTrue("$text in $shown", text in shown)
        }
    }

    @Test
    fun eachSectionOpensItsScreen() {
        grantPermissions()
        val home = openHome()
        // Pairs each label with the fully qualified class its tap must start. The guardians label
        // is the zero-quantity plural, matching the empty guardian list.
        for ((text, screen) in listOf(
            "Help lines" to "fr.sytabex.sectorresources.ui.helplines.HelpLinesActivity",
            "Web links" to "fr.sytabex.sectorresources.ui.weblinks.WebLinksActivity",
            "Questions and discussion" to "fr.sytabex.sectorresources.ui.questionsanddiscussion.QuestionsAndDiscussionActivity",
            "Places around you" to "fr.sytabex.map.ui.GallaVioActivity",
            application.getString(R.string.professional_services_title) to "fr.sytabex.professionalservices.ProfessionalServicesActivity",
            application.resources.getQuantityString(R.plurals.home_guardians, 0) to "fr.sytabex.contacts.ui.ContactsActivity",
        )) {
            // The label is the assertion message, so a failure names the section that started the
            // wrong screen.
            assertEquals(text, screen, tap(home, text).component?.className)
        }
    }

    @Test
    fun theEmergencyNumbersAreCalledAndTextedFromHome() {
        val home = openHome()
        // 112 is the sector's emergencyNumber, which is dialled through a tel: URI; 114 is its
        // emergencyNumberDeaf.
        assertEquals("tel:112", tap(home, "112").dataString)
        // Without the location permissions the deaf number gets an SMS saying the location is unavailable.
        val sms = tap(home, "114")
        assertEquals("smsto:114", sms.dataString)
        assertTrue(sms.getStringExtra("sms_body")!!.contains("location is not available"))
        // Filtering on the prefix keeps other events out. The list order checks that the call was
        // logged before the SMS.
        assertEquals(listOf("emergencyNumberCalled", "emergencyDeafServicesSMSSent"), analytics.filter { it.startsWith("emergency") })
    }

    @Test
    fun advertisementsOpenTheirLinks() {
        grantPermissions()
        val home = openHome()

        // The sector's advertisement links to one of the app's advices; the organisation's to a trusted page.
        val advice = tap(home, "Self-defence classes")
        assertEquals("fr.sytabex.sectorresources.ui.advices.details.AdviceDetailsActivity", advice.component?.className)
        // The advertisement's url ends in advices/5, and that 5 becomes the advice id extra; -1
        // would show that the extra is missing.
        assertEquals(5, advice.getIntExtra("fr.sytabex.app_elles.EXTRA_ADVICE_ID", -1))
        // The organisation's url is used as is, becoming the started intent's data.
        assertEquals("https://trusted-one.example/shelter", tap(home, "Women's shelter").dataString)
    }

    @Test
    fun withoutPermissionsTheAlertButtonLeadsToTheAppSettings() {
        // No grantPermissions here, so the alert button shows the permissions dialog instead of
        // raising an alert.
        val home = openHome()
        click(home, application.getString(R.string.alert_button))
        idle()
        // The dialog has its own window, so its texts and its button are looked up in that
        // window's decor view rather than in the activity's.
        val dialog = ShadowDialog.getLatestDialog().window!!.decorView
        assertTrue(application.getString(R.string.home_permissions_dialog_title) in shownTexts(home, dialog))
        click(home, application.getString(R.string.ok), dialog)
        idle()
        val settings = shadowOf(home).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
    }

    @Test
    fun anUnprotectedUserRaisesNoAlert() {
        grantPermissions()
        // The user is connected for alerts, so the protection status set below is what keeps the
        // tap from raising one.
        appGraph.connectAlertUser()
        val home = openHome()
        // The SDK's security rules tell that the user's alert rule no longer applies (the user left its zone).
        service.veldaLiaCore.onProtectionStatusChanged(false)
        idle()
        click(home, application.getString(R.string.alert_button))
        idle()
        assertTrue(sdk.gateway.alerts().isEmpty())
    }

    @Test
    fun aReviewIsAskedOnTheChosenLaunchesOnly() {
        // Three increments leave the first opening with no review; one more makes the next opening
        // ask for one, so only chosen launch counts trigger it.
        val launches = appGraph.appLaunchesCounter.get()
        // The app's start counted this launch.
        repeat(3) { launches.increment() }
        assertFalse(openHome().reviewRequested)
        launches.increment()
        val home = openHome()
        assertTrue(home.reviewRequested)

        // Where the store shows the review, its end is tracked.
        val reviews = FakeReviewManager(home)
        // FakeReviewManager completes the flow with no store present, so ReviewFlowListener runs
        // its completion path, which logs reviewRequested.
        reviews.requestReviewFlow().addOnCompleteListener(ReviewFlowListener(reviews, home))
        idle()
        assertTrue("reviewRequested" in analytics)
    }

    @Test
    fun theLiveAlertsBannerOpensTheReceivedAlert() {
        grantPermissions()
        // A protector's phone: the user she protects raises an alert.
        appGraph.loggedInUser("protector@example.org")
        appGraph.connectAlertUser(GatewayStandIn.ANGEL_LOGIN)
        // The protector connects under the angel login, and the alert is raised for the default
        // login at the given latitude and longitude. The returned id is the one the banner must
        // pass on.
        val alertId = sdk.gateway.raiseAlertOf(GatewayStandIn.DEFAULT_LOGIN, 48.85, 2.35)
        // Waiting until the service's current-alerts flow holds the alert ensures the banner has
        // something to show before home opens.
        waitFor(::idle) { service.getAlertsCurrentStateFlow().value.isNotEmpty() }
        // The banner's spinner runs for good: frames come only as the test's clock moves.
        ShadowChoreographer.setPaused(true)
        val receiver = tap(openHome(), "Alerts in progress")
        assertEquals("fr.sytabex.app_elles.ui.alert.receiver.AlertReceiverActivity", receiver.component?.className)
        // -1 appears only when the extra is missing, so equality with alertId proves that the
        // banner passed on the received alert's id.
        assertEquals(alertId, receiver.getLongExtra("fr.sytabex.app_elles.ui.alert.monitor.EXTRA_ALERT_ID", -1))
    }
}
