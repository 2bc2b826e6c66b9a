/*
 * Opens DispatchActivity with the intents that notifications, deep links and the SOS widget build,
 * and checks which activity it starts next, on the full application with its app graph and the SDK
 * session rule. Most tests go through dispatch, which runs the main looper until the dispatcher
 * finishes and then takes its next started intent. Deep links come from
 * DispatchActivity.DeepLinkIntents and notifications from a "type" extra. Tests that raise or
 * start an alert wait for the alert service and the gateway to settle again before they end.
 */
package fr.sytabex.app_elles.ui

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.alert3.AlertTriggerMode
import app.alerts.AlertsFilter
import app.notification.type.NotificationType
import app.testing.AppStartRunner
import app.testing.Screens
import app.testing.SdkSession
import app.testing.appGraph
import app.testing.call
import app.testing.connectAlertUser
import app.testing.loggedInUser
import app.testing.waitFor
import fr.sytabex.app_elles.R
import fr.sytabex.app_elles.core.android.AppEllesApplication
import gateway.GatewayStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast

/**
 * DispatchActivity's routes (notifications' deep links and types, the SOS widget's request), each opening the screen
 * its code names, on the program's start: the activity's fields from the app graph, the SDK at the gateway stand-in.
 */
@RunWith(AppStartRunner::class)
@Config(application = AppEllesApplication::class)
class DispatchRoutesTest {
    private val application = RuntimeEnvironment.getApplication()
    /**
     * Holds the activities the tests open; tearDown closes them after each test.
     */
    private val screens = Screens()

    @get:Rule
    val sdk = SdkSession()

    /**
     * JUnit builds a new instance for each test method, so biometric authentication is off in the
     * session before any screen of any test opens.
     */
    init {
        appGraph.session.get().setBiometricAuthenticationActivated(false)
    }

    @After
    fun tearDown() = screens.close()

    /** Opens DispatchActivity as the notification's or widget's intent does; answers the screen it started. */
    private fun dispatch(intent: Intent): Intent {
        val dispatcher = screens.open(DispatchActivity::class.java, intent)
        // Idles the main looper until the dispatcher finishes, which happens once it has chosen
        // and started its route.
        waitFor(::idle) { dispatcher.isFinishing }
        // Robolectric's nextStartedActivity removes the intent from the queue it returns it from,
        // so a second call gives the next started intent, not this one again.
        return shadowOf(dispatcher).nextStartedActivity
    }

    /**
     * Builds the same PendingIntent a notification carries and reads the Intent it wraps through
     * Robolectric's shadow, without sending it.
     */
    private fun deepLink(path: String) = shadowOf(DispatchActivity.DeepLinkIntents.createPendingIntent(application, path, 1)).savedIntent

    /**
     * The extra "type" chooses the route, in the way a notification's payload or the widget's
     * request names it.
     */
    private fun notification(type: String) = Intent(application, DispatchActivity::class.java).putExtra("type", type)

    @Test
    fun aNotificationsDeepLinkOpensTheScreenItNames() {
        for ((path, screen) in listOf(
            "accessories" to "fr.sytabex.settings.ui.accessories.AccessoriesActivity",
            "manage_trigger_modes" to "fr.sytabex.settings.ui.triggers.TriggersActivity",
            "get_profile_picture" to "fr.sytabex.account.ui.AccountActivity",
        )) {
            // The path is the failure message, so a failing case names its deep link.
            assertEquals(path, screen, dispatch(deepLink(path)).component?.className)
        }
        // The foreground service's notification names no action: the app starts again from its launcher entry.
        val relaunch = dispatch(deepLink(""))
        assertEquals("fr.sytabex.app_elles.ui.welcome.WelcomeActivity", relaunch.component?.className)
        assertTrue(relaunch.hasCategory(Intent.CATEGORY_LAUNCHER))
    }

    @Test
    fun anOpenUrlDeepLinkGoesToTheLinkHandlerWhichTellsOfNoBrowserElseOpensItOnceConfirmed() {
        // The same link is opened twice: first with no browser installed, then with one.
        val link = deepLink("open_url")
        val withoutBrowser = screens.open(DispatchActivity::class.java, link)
        // Reads the latest dialog each time it is called, so each call sees the dialog shown at
        // that moment.
        val message = { (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text.toString() }
        assertEquals(application.getString(R.string.no_browser_dialog_message), message())
        // Without a browser the link handler starts nothing and only shows its dialog.
        assertEquals(null, shadowOf(withoutBrowser).nextStartedActivity)

        val browser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } }
        // Makes an https ACTION_VIEW resolve to an activity, just as installBrowser does, so a
        // browser counts as installed.
        shadowOf(application.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://")), browser)
        val dispatcher = screens.open(DispatchActivity::class.java, link)
        // The dispatcher has already finished while the confirmation dialog is still showing.
        assertTrue(dispatcher.isFinishing)

        // the local link is no trusted host's: the user is asked first, then the link opens
        assertEquals(application.getString(R.string.untrusted_link_dialog_message), message())
        assertEquals(null, shadowOf(dispatcher).nextStartedActivity)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the work posted by the button's click before reading what started.
        shadowOf(Looper.getMainLooper()).idle()
        // The started intent carries the deep link's own data URI.
        assertEquals(link.data, shadowOf(dispatcher).nextStartedActivity.data)
    }

    @Test
    fun theAlertDeletionReminderOpensItsAlertOrElseTheHistory() {
        // Every data source a MediaPlayer is given reports a duration of 60 000 ms and prepares
        // with no delay.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        // a protector, connected, while the user she protects raises an alert
        appGraph.loggedInUser("protector@example.org")
        // Connected as GatewayStandIn.ANGEL_LOGIN, this user receives the alert that DEFAULT_LOGIN
        // raises at 48.85, 2.35.
        appGraph.connectAlertUser(GatewayStandIn.ANGEL_LOGIN)
        val alertId = sdk.gateway.raiseAlertOf(GatewayStandIn.DEFAULT_LOGIN, 48.85, 2.35)
        // The route can only find the alert once the alert service lists it among its current
        // alerts.
        waitFor(::idle) { appGraph.alertService.get().getCurrentAlertsFlow().value.any { it.alertId == alertId } }
        // The string resource is the path's first segment; the alert's id follows it, as in
        // "<history>/<alertId>".
        val history = application.getString(R.string.local_deeplink_action_view_alert_history)

        val alert = dispatch(deepLink("$history/$alertId"))
        assertEquals("fr.sytabex.app_elles.ui.alert.receiver.AlertReceiverActivity", alert.component?.className)
        // A default of -1 makes a missing extra fail the test instead of matching.
        assertEquals(alertId, alert.getLongExtra("fr.sytabex.app_elles.ui.alert.monitor.EXTRA_ALERT_ID", -1))

        // An alert that is gone: the sent alerts' history, and a toast says why.
        val gone = dispatch(deepLink("$history/${alertId + 1000}"))
        assertEquals("fr.sytabex.alerts.ui.AlertsHistoryActivity", gone.component?.className)
        assertEquals(AlertsFilter.SENT, gone.getSerializableExtra("fr.sytabex.app_elles.ui.alert.alerts.EXTRA_ALERTS_FILTER"))
        assertEquals(application.getString(R.string.alerts_not_found_message), ShadowToast.getTextOfLatestToast())
        // Closes the alert and waits until the service holds no current alert state, so the test
        // ends with nothing ongoing.
        sdk.gateway.closeAlert(alertId)
        waitFor(::idle) { appGraph.alertService.get().getAlertsCurrentStateFlow().value.isEmpty() }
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
            // The extra is compared through its toString; the notification type's value is the
            // failure message.
            assertEquals(type.value, tab, contacts.getSerializableExtra("fr.sytabex.contacts.ui.EXTRA_CONTACTS_TYPE").toString())
        }
    }

    @Test
    fun theOngoingSosNotificationOpensItsAlert() {
        // Because the type is nullable, putExtra resolves to its Serializable overload and stores
        // a boxed Long, the way a nullable id would arrive.
        val alertId: Long? = 42L
        val receiver = dispatch(notification(NotificationType.WARY_ME_SOS_ON_GOING.value).putExtra("alertId", alertId))
        assertEquals("fr.sytabex.app_elles.ui.alert.receiver.AlertReceiverActivity", receiver.component?.className)
        assertEquals(42L, receiver.getLongExtra("fr.sytabex.app_elles.ui.alert.monitor.EXTRA_ALERT_ID", -1))
    }

    @Test
    fun theSosWidgetWithoutASavedUserOpensTheWelcome() {
        // with a saved user, the widget raises her alert: WidgetsTest
        val welcome = dispatch(notification("EXTRA_TYPE_ALERT_REQUESTED"))
        assertEquals("fr.sytabex.app_elles.ui.welcome.WelcomeActivity", welcome.component?.className)
        assertTrue(sdk.gateway.alerts().isEmpty())
    }

    @Test
    fun anAlertInTransmissionOutranksEveryRoute() {
        appGraph.connectAlertUser()
        // call reports the outcome of startAlert; the alert has to be accepted before the route is
        // checked.
        assertTrue(call { appGraph.alertService.get().startAlert(AlertTriggerMode.HOME_BUTTON) }.isSuccess)
        // Waits until the alert service's volume flow turns true, before a notification is
        // dispatched.
        waitFor(::idle) { appGraph.alertService.get().getVolumeFlow().value }
        // On its own, this type opens ContactsActivity (contactNotificationsOpenTheirContactsTab);
        // while an alert is transmitting, the transmitter screen opens instead.
        val transmitter = dispatch(notification(NotificationType.INVITATION_RECEIVED.value))
        assertEquals("fr.sytabex.app_elles.ui.alert.transmitter.AlertTransmitterActivity", transmitter.component?.className)
        appGraph.alertService.get().stopAlert()
        // Each gateway alert maps to whether it has ended; the test ends only once all of them
        // have.
        waitFor(::idle) { sdk.gateway.alerts().values.all { ended -> ended } }
    }
}
