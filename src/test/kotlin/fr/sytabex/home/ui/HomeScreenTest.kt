package fr.sytabex.home.ui

import alert.listeners.AlertReceivedAudioPlayer
import advicedata.RequestFactory
import analytics.AnalyticsEvents
import android.content.Intent
import android.provider.Settings
import app.advertisement.AdvertisementsFlowFactory
import app.advice.OpenAdvicePageUseCaseImpl
import app.alert.AuthContract
import app.alert.PlaybackController
import app.alert3.AlertTriggerMode
import app.alert3.ProtectionStatus
import app.alerts2.StartAlertUseCaseImpl
import app.api.ApiCallAdapter
import app.bookmarks.SharedPrefsBookmarksStore
import app.coroutines.CoroutinesDispatcherProvider
import app.home.AdvertisementsService
import app.launches.AppLaunchesCounter
import app.links.LinkHandler
import app.location.GuardedLocationSender
import app.navigation2.Destination
import app.location.LocationSmsSender
import app.permission.Permissions
import app.resources.bookmarks.AlertItemSummary
import app.sms.SmsSender
import app.testing.ActivityGraphApplication
import app.testing.BackendGraph
import app.testing.Screens
import app.testing.recorder
import app.ui.ActivityNavigator
import authentication.SecuredPageOpener
import com.google.android.play.core.review.testing.FakeReviewManager
import fr.sytabex.app_elles.R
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
import fr.sytabex.home.ui.emergencyServices.EmergencyServicesViewModel
import fr.sytabex.professionalservices.viewmodels.ProfessionalServicesViewModel
import fr.sytabex.sectorresources.ui.sectorResourceViewModels
import home.callbacks.ReviewFlowListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import location.UnimplementedLocationListener
import navigation.OpenAlertsHistoryPageUseCase
import navigation.OpenLocalDeeplinkUseCase
import navigation.OpenOnGoingAlertPageUseCase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import sellemex.SelleMexFlowFactory
import java.util.Date

/**
 * The home screen used as the user does: its sections, the alert button, advertisements, the live alerts banner and
 * the review request; its fields and view models as ActivityComponentImpl and AppViewModelFactory give them, the SDK
 * seen through a recording alert service.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ActivityGraphApplication::class, qualifiers = "h2000dp")
class HomeScreenTest {
    private val application = RuntimeEnvironment.getApplication() as ActivityGraphApplication
    private val graph = BackendGraph(application)
    private val session = graph.session
    private val bookmarks = SharedPrefsBookmarksStore(graph.sharedPreferences)
    private val calls = mutableListOf<String>()
    private val protection = MutableStateFlow(ProtectionStatus.PROTECTED)
    private val liveAlerts = MutableStateFlow<Set<AlertItemSummary>>(emptySet())
    private val alertService = object : PlaybackController by recorder<PlaybackController>(calls) {
        override fun getPositionFlow() = protection
        override fun getAlertsCurrentStateFlow() = liveAlerts
        override suspend fun startAlert(trigger: AlertTriggerMode): Result<Unit> = Result.success(Unit).also { calls += "startAlert($trigger)" }
    }
    private val analytics = object : AnalyticsEvents by graph.analyticsService {
        override fun trackReviewRequested() { calls += "trackReviewRequested()" }
        override fun trackEmergencyNumberCalled(from: Destination) { calls += "trackEmergencyNumberCalled(${from.route})" }
        override fun trackEmergencyDeafServicesSmsSent(from: Destination) { calls += "trackEmergencyDeafServicesSmsSent(${from.route})" }
    }
    private val launches = AppLaunchesCounter(graph.sharedPreferences)
    private val screens = Screens()

    init {
        session.setBiometricAuthenticationActivated(false)
        session.setSelectedSector(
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
        application.inject = { activity ->
            if (activity is HomeActivity) {
                val navigator = ActivityNavigator(activity)
                val securedPages = SecuredPageOpener(recorder(calls), ApiCallAdapter(session), recorder(calls))
                val history = OpenAlertsHistoryPageUseCase(securedPages, navigator)
                val sectors = graph.createSectorsService()
                val deepLinks = OpenLocalDeeplinkUseCase(
                    LinkHandler(activity, null), OpenAdvicePageUseCaseImpl(RequestFactory(bookmarks, session), navigator),
                    application.getString(R.string.deeplink_path_pattern), application.getString(R.string.deeplink_path_advices),
                )
                activity.authContract = object : AuthContract {
                    override suspend fun execute(params: AuthContract.Params?) = Result.success(Unit).also { calls += "initializeAlertService" }
                }
                activity.analyticsService = analytics
                activity.appLaunchesCounter = launches
                activity.alertService = alertService
                activity.coroutinesDispatcherProvider =
                    CoroutinesDispatcherProvider(Dispatchers.Default, Dispatchers.Default, Dispatchers.IO, Dispatchers.Main)
                activity.emergencyDeafService =
                    GuardedLocationSender(LocationSmsSender(application.resources, SmsSender(activity), sectors), sectors, UnimplementedLocationListener())
                activity.sectorService = history
                activity.advertisementService = AdvertisementsService(deepLinks)
                activity.sectorRepository = OpenOnGoingAlertPageUseCase(AlertReceivedAudioPlayer(application), alertService, history, navigator)
                activity.emergencyRepository = StartAlertUseCaseImpl(alertService, analytics)
                activity.updateSelectedSectorUseCase = graph.createSectorsRepository()
                activity.screensNavigator = navigator
            }
        }
        application.viewModels = graph.sectorResourceViewModels(bookmarks) + mapOf(
            HomeScreenViewModel::class.java to { _ -> HomeScreenViewModel(AdvertisementsFlowFactory(session), alertService, graph.createRequestTimeService()) },
            EmergencyServicesViewModel::class.java to { _ -> EmergencyServicesViewModel(graph.createSectorsService()) },
            SelleMexViewModel::class.java to { _ -> SelleMexViewModel(SelleMexFlowFactory(session)) },
            ProfessionalServicesViewModel::class.java to { _ -> ProfessionalServicesViewModel(session, graph.createSectorsService()) },
        )
    }

    @After
    fun tearDown() {
        screens.close()
        graph.stop()
    }

    private fun grantPermissions() = shadowOf(application).grantPermissions(*Permissions.requiredPermissions().toTypedArray())

    private fun openHome() = screens.open(HomeActivity::class.java)

    /** Taps [text] on [home] and answers the screen it started. */
    private fun tap(home: HomeActivity, text: String): Intent {
        click(home, text)
        idle()
        return shadowOf(home).nextStartedActivity
    }

    @Test
    fun homeShowsItsSectionsAndItsButtonRaisesTheAlert() {
        grantPermissions()
        val home = openHome()

        val shown = shownTexts(home)
        for (text in listOf("Emergency numbers", "112", "114", "Help lines", "Web links", "Questions and discussion", "Places around you",
                application.getString(R.string.professional_services_title), "Self-defence classes", "Women's shelter", "You have no guardian yet")) {
            assertTrue("$text in $shown", text in shown)
        }
        assertTrue("initializeAlertService" in calls)

        click(home, application.getString(R.string.alert_button))
        idle()
        assertTrue(calls.toString(), "startAlert(HOME_BUTTON)" in calls)
    }

    @Test
    fun eachSectionOpensItsScreen() {
        grantPermissions()
        val home = openHome()
        for ((text, screen) in listOf(
            "Help lines" to "fr.sytabex.sectorresources.ui.helplines.HelpLinesActivity",
            "Web links" to "fr.sytabex.sectorresources.ui.weblinks.WebLinksActivity",
            "Questions and discussion" to "fr.sytabex.sectorresources.ui.questionsanddiscussion.QuestionsAndDiscussionActivity",
            "Places around you" to "fr.sytabex.map.ui.GallaVioActivity",
            application.getString(R.string.professional_services_title) to "fr.sytabex.professionalservices.ProfessionalServicesActivity",
            application.resources.getQuantityString(R.plurals.home_guardians, 0) to "fr.sytabex.contacts.ui.ContactsActivity",
        )) {
            assertEquals(text, screen, tap(home, text).component?.className)
        }
    }

    @Test
    fun theEmergencyNumbersAreCalledAndTextedFromHome() {
        val home = openHome()
        assertEquals("tel:112", tap(home, "112").dataString)
        // Without the location permissions the deaf number gets an SMS saying the location is unavailable.
        val sms = tap(home, "114")
        assertEquals("smsto:114", sms.dataString)
        assertTrue(sms.getStringExtra("sms_body")!!.contains("location is not available"))
        assertEquals(listOf("trackEmergencyNumberCalled(home)", "trackEmergencyDeafServicesSmsSent(home)"), calls.filter { it.startsWith("trackEmergency") })
    }

    @Test
    fun advertisementsOpenTheirLinks() {
        grantPermissions()
        val home = openHome()

        // The sector's advertisement links to one of the app's advices; the organisation's to a trusted page.
        val advice = tap(home, "Self-defence classes")
        assertEquals("fr.sytabex.sectorresources.ui.advices.details.AdviceDetailsActivity", advice.component?.className)
        assertEquals(5, advice.getIntExtra("fr.sytabex.app_elles.EXTRA_ADVICE_ID", -1))
        assertEquals("https://trusted-one.example/shelter", tap(home, "Women's shelter").dataString)
    }

    @Test
    fun withoutPermissionsTheAlertButtonLeadsToTheAppSettings() {
        val home = openHome()
        assertFalse("initializeAlertService" in calls)

        click(home, application.getString(R.string.alert_button))
        idle()
        val dialog = ShadowDialog.getLatestDialog().window!!.decorView
        assertTrue(application.getString(R.string.home_permissions_dialog_title) in shownTexts(home, dialog))
        click(home, application.getString(R.string.ok), dialog)
        idle()
        val settings = shadowOf(home).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertFalse(calls.any { it.startsWith("startAlert") })
    }

    @Test
    fun anUnprotectedUserRaisesNoAlert() {
        grantPermissions()
        protection.value = ProtectionStatus.NOT_PROTECTED
        click(openHome(), application.getString(R.string.alert_button))
        idle()
        assertFalse(calls.any { it.startsWith("startAlert") })
    }

    @Test
    fun theLiveAlertsBannerOpensTheReceivedAlert() {
        grantPermissions()
        liveAlerts.value = setOf(AlertItemSummary(42L, "Alice", null, Date(), null, true, false, false, 1))
        // The banner's spinner runs for good: frames come only as the test's clock moves.
        ShadowChoreographer.setPaused(true)
        val receiver = tap(openHome(), "Alerts in progress")
        assertEquals("fr.sytabex.app_elles.ui.alert.receiver.AlertReceiverActivity", receiver.component?.className)
        assertEquals(42L, receiver.getLongExtra("fr.sytabex.app_elles.ui.alert.monitor.EXTRA_ALERT_ID", -1))
    }

    @Test
    fun aReviewIsAskedOnTheChosenLaunchesOnly() {
        repeat(4) { launches.increment() }
        assertFalse(openHome().reviewRequested)
        launches.increment()
        val home = openHome()
        assertTrue(home.reviewRequested)

        // Where the store shows the review, its end is tracked.
        val reviews = FakeReviewManager(home)
        reviews.requestReviewFlow().addOnCompleteListener(ReviewFlowListener(reviews, home))
        idle()
        assertTrue("trackReviewRequested()" in calls)
    }
}
