package fr.sytabex.app_elles.ui

import advicedata.RequestFactory
import alert.listeners.AlertReceivedAudioPlayer
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.advice.OpenAdvicePageUseCaseImpl
import app.alert.dialog.AlertHelper
import app.alert.AuthContract
import app.alert.PlaybackController
import app.alert3.AlertTriggerMode
import app.alerts.AlertsFilter
import app.alerts2.StartAlertUseCaseImpl
import app.api.ApiCallAdapter
import app.bookmarks.SharedPrefsBookmarksStore
import app.coroutines.CoroutinesDispatcherProvider
import app.di.ToastsService
import app.links.LinkHandler
import app.notification.type.NotificationType
import app.resources.bookmarks.AlertItemSummary
import app.testing.ActivityGraphApplication
import app.testing.BackendGraph
import app.testing.Screens
import app.testing.recorder
import app.ui.ActivityNavigator
import authentication.SecuredPageOpener
import fr.sytabex.app_elles.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import navigation.AlertReminderPageUseCase
import navigation.OpenLocalDeeplinkUseCase
import navigation.OpenAlertsHistoryPageUseCase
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Date

/**
 * DispatchActivity's routes (notifications' deep links and types, the SOS widget's request), each opening the screen
 * its code names; the activity's fields as ActivityComponentImpl gives them, the SDK seen through a recording alert service.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ActivityGraphApplication::class)
class DispatchRoutesTest {
    private val application = RuntimeEnvironment.getApplication() as ActivityGraphApplication
    private val graph = BackendGraph(application)
    private val calls = mutableListOf<String>()
    private val alertInTransmission = MutableStateFlow(false)
    private val alerts = MutableStateFlow<Set<AlertItemSummary>>(emptySet())
    private val alertService = object : PlaybackController by recorder<PlaybackController>(calls) {
        override fun getVolumeFlow() = alertInTransmission
        override fun getCurrentAlertsFlow() = alerts
        override suspend fun startAlert(trigger: AlertTriggerMode): Result<Unit> = Result.success(Unit).also { calls += "startAlert($trigger)" }
    }
    private val alertServiceReady = object : AuthContract {
        override suspend fun invoke(params: AuthContract.Params?) = Result.success(Unit)
    }
    private val screens = Screens()

    init {
        graph.session.setBiometricAuthenticationActivated(false)
        application.inject = { activity ->
            if (activity is DispatchActivity) {
                val navigator = ActivityNavigator(activity)
                val securedPages = SecuredPageOpener(recorder(calls), ApiCallAdapter(graph.session), recorder(calls))
                val dispatchers = CoroutinesDispatcherProvider(Dispatchers.Default, Dispatchers.Default, Dispatchers.IO, Dispatchers.Main)
                activity.screensNavigator = navigator
                activity.secondaryNavigator = recorder(calls)
                activity.startAlertUseCase = StartAlertUseCaseImpl(alertService, graph.analyticsService)
                activity.usersRepository = graph.createRequestTimeService()
                activity.zoneRepository = graph.authenticatedRetrofitService
                activity.alertService = alertService
                activity.openAlertDetailsUseCase =
                    AlertReminderPageUseCase(alertServiceReady, alertService, securedPages, navigator, ToastsService(application, dispatchers))
                activity.openAlertsHistoryPageUseCase = OpenAlertsHistoryPageUseCase(securedPages, navigator)
                activity.openOnGoingAlertPageUseCase =
                    OpenOnGoingAlertPageUseCase(AlertReceivedAudioPlayer(application), alertService, activity.openAlertsHistoryPageUseCase, navigator)
                activity.openLocalDeeplinkUseCase = OpenLocalDeeplinkUseCase(
                    LinkHandler(activity, AlertHelper), OpenAdvicePageUseCaseImpl(RequestFactory(SharedPrefsBookmarksStore(graph.sharedPreferences), graph.session), navigator),
                    application.getString(R.string.deeplink_path_pattern), application.getString(R.string.deeplink_path_advices),
                )
            }
        }
    }

    @After
    fun tearDown() {
        screens.close()
        graph.stop()
    }

    /** Opens DispatchActivity as the notification's or widget's intent does; answers the screen it started. */
    private fun dispatch(intent: Intent): Intent {
        val dispatcher = screens.open(DispatchActivity::class.java, intent)
        assertTrue(dispatcher.isFinishing)
        return shadowOf(dispatcher).nextStartedActivity
    }

    private fun deepLink(path: String) = shadowOf(DispatchActivity.DeepLinkIntents.createPendingIntent(application, path, 1)).savedIntent

    private fun notification(type: String) = Intent(application, DispatchActivity::class.java).putExtra("type", type)

    @Test
    fun aNotificationsDeepLinkOpensTheScreenItNames() {
        for ((path, screen) in listOf(
            "accessories" to "fr.sytabex.settings.ui.accessories.AccessoriesActivity",
            "manage_trigger_modes" to "fr.sytabex.settings.ui.triggers.TriggersActivity",
            "get_profile_picture" to "fr.sytabex.account.ui.AccountActivity",
        )) {
            assertEquals(path, screen, dispatch(deepLink(path)).component?.className)
        }
        // The foreground service's notification names no action: the app starts again from its launcher entry.
        val relaunch = dispatch(deepLink(""))
        assertEquals("fr.sytabex.app_elles.ui.welcome.WelcomeActivity", relaunch.component?.className)
        assertTrue(relaunch.hasCategory(Intent.CATEGORY_LAUNCHER))
    }

    @Test
    fun anOpenUrlDeepLinkGoesToTheLinkHandlerWhichOpensItOnceConfirmed() {
        val browser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } }
        shadowOf(application.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://")), browser)
        val link = deepLink("open_url")
        val dispatcher = screens.open(DispatchActivity::class.java, link)
        assertTrue(dispatcher.isFinishing)

        // the local link is no trusted host's: the user is asked first, then the link opens
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(application.getString(R.string.untrusted_link_dialog_message), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(link.data, shadowOf(dispatcher).nextStartedActivity.data)
    }

    @Test
    fun theAlertDeletionReminderOpensItsAlertOrElseTheHistory() {
        alerts.value = setOf(AlertItemSummary(42L, "Alice", null, Date(), null, false, true, true, 0))
        val history = application.getString(R.string.local_deeplink_action_view_alert_history)

        val alert = dispatch(deepLink("$history/42"))
        assertEquals("fr.sytabex.app_elles.ui.alert.receiver.AlertReceiverActivity", alert.component?.className)
        assertEquals(42L, alert.getLongExtra("fr.sytabex.app_elles.ui.alert.monitor.EXTRA_ALERT_ID", -1))

        // An alert that is gone: the sent alerts' history, and a toast says why.
        val gone = dispatch(deepLink("$history/7"))
        assertEquals("fr.sytabex.alerts.ui.AlertsHistoryActivity", gone.component?.className)
        assertEquals(AlertsFilter.SENT, gone.getSerializableExtra("fr.sytabex.app_elles.ui.alert.alerts.EXTRA_ALERTS_FILTER"))
        assertEquals(application.getString(R.string.alerts_not_found_message), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun contactNotificationsOpenTheirContactsTab() {
        for ((type, tab) in listOf(
            NotificationType.INVITATION_ACCEPTED to "Protectors",
            NotificationType.RELATION_DELETED_BY_ANGEL to "Protectors",
            NotificationType.INVITATION_RECEIVED to "ProtectedUsers",
            NotificationType.RELATION_DELETED_BY_PROTECTED_USER to "ProtectedUsers",
        )) {
            val contacts = dispatch(notification(type.value))
            assertEquals("fr.sytabex.contacts.ui.ContactsActivity", contacts.component?.className)
            assertEquals(type.value, tab, contacts.getSerializableExtra("fr.sytabex.contacts.ui.EXTRA_CONTACTS_TYPE").toString())
        }
    }

    @Test
    fun theOngoingSosNotificationOpensItsAlert() {
        val alertId: Long? = 42L
        val receiver = dispatch(notification(NotificationType.WARY_ME_SOS_ON_GOING.value).putExtra("alertId", alertId))
        assertEquals("fr.sytabex.app_elles.ui.alert.receiver.AlertReceiverActivity", receiver.component?.className)
        assertEquals(42L, receiver.getLongExtra("fr.sytabex.app_elles.ui.alert.monitor.EXTRA_ALERT_ID", -1))
    }

    @Test
    fun theSosWidgetRaisesTheSavedUsersAlertElseOpensTheWelcome() {
        val welcome = dispatch(notification("EXTRA_TYPE_ALERT_REQUESTED"))
        assertEquals("fr.sytabex.app_elles.ui.welcome.WelcomeActivity", welcome.component?.className)
        assertFalse(calls.any { it.startsWith("startAlert") })

        runBlocking { graph.signUp("ann@example.org"); graph.logIn("ann@example.org") }
        screens.open(DispatchActivity::class.java, notification("EXTRA_TYPE_ALERT_REQUESTED"))
        assertTrue(calls.toString(), "startAlert(WIDGET_SOS_BUTTON)" in calls)
    }

    @Test
    fun anAlertInTransmissionOutranksEveryRoute() {
        alertInTransmission.value = true
        val transmitter = dispatch(notification(NotificationType.INVITATION_RECEIVED.value))
        assertEquals("fr.sytabex.app_elles.ui.alert.transmitter.AlertTransmitterActivity", transmitter.component?.className)
    }
}
